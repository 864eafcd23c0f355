/*
 * Confirms a number-picker dialog: the picker's value is written to an integer range option, then
 * text caches are cleared and the view repainted so the page reflects the new value, and finally
 * the dialog closes.
 */
package app.actions;

import android.content.DialogInterface;
import android.widget.NumberPicker;

import org.geometerplus.zlibrary.core.options.ZLIntegerRangeOption;

public class IntegerRangeClickListener implements DialogInterface.OnClickListener {

    public final NavigationPanel panel;
    public final ZLIntegerRangeOption opt;
    public final NumberPicker picker;

    public IntegerRangeClickListener(NavigationPanel panel, final ZLIntegerRangeOption opt, final NumberPicker picker) {
        this.panel = panel;
        this.opt = opt;
        this.picker = picker;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        opt.setValue(picker.getValue());
        panel.readerApp.clearTextCaches();
        panel.readerApp.getViewWidget().repaint();
        dialog.dismiss();
    }
}
