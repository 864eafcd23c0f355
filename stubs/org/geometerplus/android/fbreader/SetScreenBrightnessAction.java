// Stand-in for the FBReader engine's brightness action: a slider dialog whose listener is the app's.
package org.geometerplus.android.fbreader;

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
        readerRef.get().showBrightnessDialog(dialog -> new BrightnessActionSeekListener(this, dialog));
    }
}
