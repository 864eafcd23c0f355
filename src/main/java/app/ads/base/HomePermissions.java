/*
 * Sends a permission-request result to HomeActivity callbacks by request code; codes other than 3
 * and 4 do nothing. For either code, grants that verifyPermissions accepts go to a granted
 * callback. Otherwise, if the system no longer wants a rationale shown, the result goes to
 * onStoragePermissionNeverAskAgain, else to onStoragePermissionDenied.
 */
package app.ads.base;

import android.Manifest;

import com.torrirel.download.free.ebooks.reader.activities.HomeActivity;

import permissions.dispatcher.PermissionUtils;

public final class HomePermissions {

    public static final String[] storagePermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public static final String[] secondStoragePermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public static void handlePermissionResult(HomeActivity activity, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 3:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    activity.onStoragePermissionGranted();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, storagePermissions)) {
                    activity.onStoragePermissionNeverAskAgain();
                } else {
                    activity.onStoragePermissionDenied();
                }
                break;
            // Code 4 has its own granted callback but reuses the never-ask-again and denied
            // callbacks of code 3, checking the rationale against secondStoragePermissions.
            case 4:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    activity.onSecondStoragePermissionGranted();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, secondStoragePermissions)) {
                    activity.onStoragePermissionNeverAskAgain();
                } else {
                    activity.onStoragePermissionDenied();
                }
                break;
        }
    }
}
