package app.audio.details;

import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;

import app.audio.events.PositionEvent;
import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

/**
 * Runs track downloads behind the storage permission. Request code 0 is the only code sent and the
 * only one handled.
 */
public final class StoragePermissionHelper {

    public static final String[] storagePermissions = {"android.permission.WRITE_EXTERNAL_STORAGE"};
    /**
     * Holds at most one pending download. A new request replaces the earlier callback, and any
     * result for code 0 clears it.
     */
    public static GrantableRequest pendingCallback;

    public static void handlePermissionResult(BookTracksFragment fragment, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 0:
                // Received permission result for external storage permission.
                // Check if the only required permission has been granted
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    // storage permission has been granted
                    if (pendingCallback != null) {
                        pendingCallback.grant();
                    }
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(fragment, storagePermissions)) {
                        // Permission was denied with never ask again checked
                        fragment.onStoragePermissionNeverAskAgain();
                    }
                    else {
                        fragment.onStoragePermissionDenied();
                    }
                }
                pendingCallback = null;
                break;
        }
    }

    /**
     * Downloads at once if the permission is held. Otherwise it stores the callback, then shows
     * the rationale dialog or asks the system directly, depending on the check below.
     */
    public static void downloadTrackWithPermission(BookTracksFragment fragment, PositionEvent event) {
        // Check if the external storage permission has been granted
        if (PermissionUtils.hasSelfPermissions(fragment.getActivity(), storagePermissions)) {
            // storage permission is already available
            // download the track straight away
            fragment.handleTrackDownload(event);
        } else {
            // permission has not been granted yet
            pendingCallback = new StoragePermissionCallback(fragment, event);
            if(PermissionUtils.shouldShowRequestPermissionRationale(fragment, storagePermissions)) {
                fragment.requestStoragePermission(pendingCallback);
            }
            else {
                fragment.requestPermissions(storagePermissions, 0);
            }
        }
    }

    /**
     * Pending track download, kept until the user answers the permission request.
     */
    public static final class StoragePermissionCallback implements GrantableRequest {
        /**
         * Weak, so a callback held in the static field does not keep a destroyed fragment alive.
         * Each method returns quietly once the fragment is gone.
         */
        public final WeakReference<BookTracksFragment> fragmentRef;
        /**
         * Kept so a granted permission downloads the same track that was tapped.
         */
        public final PositionEvent trackEvent;

        public StoragePermissionCallback(BookTracksFragment fragment, PositionEvent event) {
            fragmentRef = new WeakReference<BookTracksFragment>(fragment);
            trackEvent = event;
        }

        // permission granted
        @Override
        public void grant() {
            BookTracksFragment fragment = fragmentRef.get();
            if (fragment == null)   return;

            fragment.handleTrackDownload(trackEvent);
        }

        // rationale accepted, ask for the permission again
        @Override
        public void proceed() {
            Fragment fragment = fragmentRef.get();
            if (fragment == null)   return;

            fragment.requestPermissions(storagePermissions, 0);
        }

        @Override
        public void cancel() {
            BookTracksFragment fragment = fragmentRef.get();
            if (fragment == null)   return;

            fragment.onStoragePermissionNeverAskAgain();
        }
    }
}
