/*
 * Applies a brightness chosen on a seek bar in a dialog opened from the navigation panel. When the
 * user lets go of the slider, its progress becomes the screen brightness through the panel's
 * activity reference and the dialog closes.
 */
package app.actions;

import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

public class BrightnessPanelSeekListener implements SeekBar.OnSeekBarChangeListener {

    public final NavigationPanel panel;
    public final AlertDialog dialog;

    public BrightnessPanelSeekListener(final NavigationPanel navigationPanel, final AlertDialog dialog) {
        this.panel = navigationPanel;
        this.dialog = dialog;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        panel.readerRef.get().setScreenBrightness(seekBar.getProgress());
        dialog.dismiss();
    }
}
