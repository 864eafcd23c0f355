package app.actions;

import android.widget.SeekBar;

import org.geometerplus.android.fbreader.SetScreenBrightnessAction;

public class BrightnessActionSeekListener  implements SeekBar.OnSeekBarChangeListener {

    public final SetScreenBrightnessAction action;
    public final b.b.k.j_2 dialog;

    public BrightnessActionSeekListener(final SetScreenBrightnessAction action, final b.b.k.j_2 d) {
        this.action = action;
        dialog = d;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Brightness is applied only when the thumb is released, not while dragging, and then the
     * dialog closes.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        action.b.get().setScreenBrightness(seekBar.getProgress());
        dialog.dismiss();
    }
}
