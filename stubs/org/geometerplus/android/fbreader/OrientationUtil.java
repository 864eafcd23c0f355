// Stand-in for the FBReader engine's helper that starts the reader's own screens.
package org.geometerplus.android.fbreader;

import android.app.Activity;
import android.content.Intent;

public class OrientationUtil {
    public static void startActivity(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }

    public static void startActivityForResult(Activity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }
}
