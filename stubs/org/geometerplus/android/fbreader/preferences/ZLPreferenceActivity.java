// Stand-in for the FBReader engine's settings screen base: the extra naming the screen to show.
package org.geometerplus.android.fbreader.preferences;

import android.app.Activity;

public abstract class ZLPreferenceActivity extends Activity {
    public static final String SCREEN_KEY = "screen";
}
