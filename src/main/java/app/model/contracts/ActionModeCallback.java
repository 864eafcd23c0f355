/*
 * Pair of hooks for entering and leaving an action mode.
 */
package app.model.contracts;

public interface ActionModeCallback
{
	void onModeEnter();
	void onModeExit();
}
