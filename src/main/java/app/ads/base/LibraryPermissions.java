/*
 * Drives the storage permission request for LibraryActivity under request code 5.
 * LibraryPermissionCallback either issues the request or abandons it, and handlePermissionResult
 * routes the answer. Granted goes to grantStoragePermission. A denial with no rationale left to
 * show goes to onPermissionDenied, and any other denial goes to retryPermissionRequest.
 */
package app.ads.base;

import android.Manifest;

import androidx.core.app.ActivityCompat;

import com.torrirel.download.free.ebooks.reader.activities.LibraryActivity;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

public final class LibraryPermissions {

    public static final String[] storagePermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public static void handlePermissionResult(LibraryActivity activity, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 5:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    activity.grantStoragePermission();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, storagePermissions)) {
                    activity.onPermissionDenied();
                } else {
                    activity.retryPermissionRequest();
                }
                break;
        }
    }

    public static final class LibraryPermissionCallback implements PermissionRequest {
        /**
         * Held weakly so a pending request does not keep a finished activity alive; proceed and
         * cancel both return quietly once it has been cleared.
         */
        public final WeakReference<LibraryActivity> activityRef;

        public LibraryPermissionCallback(LibraryActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void proceed() {
            LibraryActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            // same request code as handled in handlePermissionResult
            ActivityCompat.requestPermissions(activity,
                    storagePermissions,
                    5);
        }

        @Override
        public void cancel() {
            LibraryActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            // Cancelling takes the same retry path as a denial that can still show a rationale.
            activity.retryPermissionRequest();
        }
    }
}
