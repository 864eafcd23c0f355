// Stand-in for the FBReader engine's check that an intent has an activity to go to.
package org.geometerplus.android.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

public class PackageUtil {
    /** With checkSignature, only activities signed like this app count. */
    public static boolean canBeStarted(Context context, Intent intent, boolean checkSignature) {
        final PackageManager manager = context.getPackageManager();
        for (ResolveInfo info : manager.queryIntentActivities(intent, 0)) {
            if (!checkSignature || manager.checkSignatures(context.getPackageName(),
                    info.activityInfo.packageName) == PackageManager.SIGNATURE_MATCH) {
                return true;
            }
        }
        return false;
    }
}
