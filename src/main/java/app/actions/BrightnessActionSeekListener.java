/*
 * Applies a brightness chosen on a seek bar inside a dialog opened by the brightness action. Only
 * the release of the slider matters: when tracking stops, the slider's progress is sent to the
 * reader activity and the dialog is dismissed.
 */
package app.actions;

import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

import org.geometerplus.android.fbreader.SetScreenBrightnessAction;

public class BrightnessActionSeekListener  implements SeekBar.OnSeekBarChangeListener {

    public final SetScreenBrightnessAction action;
    public final AlertDialog dialog;

    public BrightnessActionSeekListener(final SetScreenBrightnessAction action, final AlertDialog d) {
        this.action = action;
        dialog = d;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        action.readerRef.get().setScreenBrightness(seekBar.getProgress());
        dialog.dismiss();
    }
}
