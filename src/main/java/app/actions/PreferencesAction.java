/*
 * Opens the preferences screen for a result with request code 1. When exactly one String parameter
 * is given, it is passed as the screen key so that screen opens; any other parameters are ignored.
 */
package app.actions;

import android.content.Intent;

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.android.fbreader.OrientationUtil;
import org.geometerplus.android.fbreader.preferences.PreferenceActivity;
import org.geometerplus.android.fbreader.preferences.ZLPreferenceActivity;
import org.geometerplus.fbreader.fbreader.FBReaderApp;

public class PreferencesAction  extends ReaderActionBase {
    public PreferencesAction(FBReader reader, FBReaderApp readerApp) {
        super(reader, readerApp);
    }

    @Override
    public void run(Object ... params) {
        final Intent intent = new Intent(readerRef.get().getApplicationContext(), PreferenceActivity.class);
        if (params.length == 1 && params[0] instanceof String) {
            intent.putExtra(ZLPreferenceActivity.SCREEN_KEY, (String)params[0]);
        }
        OrientationUtil.startActivityForResult(readerRef.get(), intent, 1);
    }
}
