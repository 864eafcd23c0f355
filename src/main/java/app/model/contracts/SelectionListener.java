/*
 * Notified when a selection begins and when it ends.
 */
package app.model.contracts;

public interface SelectionListener
{
	void onSelectionStart();
	void onSelectionEnd();
}
