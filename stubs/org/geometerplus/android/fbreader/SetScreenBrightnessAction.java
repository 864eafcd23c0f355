// Stand-in for the FBReader engine's brightness action: a slider dialog whose listener is the app's.
package org.geometerplus.android.fbreader;

import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

import app.actions.BrightnessActionSeekListener;

import java.lang.ref.WeakReference;

import org.geometerplus.fbreader.fbreader.FBAction;
import org.geometerplus.fbreader.fbreader.FBReaderApp;

public class SetScreenBrightnessAction extends FBAction {
    public final WeakReference<FBReader> readerRef;

    public SetScreenBrightnessAction(FBReader reader, FBReaderApp readerApp) {
        super(readerApp);
        readerRef = new WeakReference<>(reader);
    }

    @Override
    protected void run(Object... params) {
        final FBReader reader = readerRef.get();
        final SeekBar seekBar = new SeekBar(reader);
        seekBar.setMax(100);
        seekBar.setProgress(reader.getScreenBrightness());
        final AlertDialog dialog = new AlertDialog.Builder(reader).setTitle("Brightness").setView(seekBar).create();
        seekBar.setOnSeekBarChangeListener(new BrightnessActionSeekListener(this, dialog));
        dialog.show();
    }
}
