/*
 * Drives the storage permission for BookDetailsFragment with the permissions.dispatcher helpers:
 * check, optionally show a rationale, request, then route the result by request code. Every
 * callback holds the fragment through a weak reference, so a result arriving after the fragment is
 * gone does nothing. The open-book flow keeps its pending action in the static pendingCallback, so
 * only one such action is tracked at a time and a later call replaces an earlier one.
 */
package app.audio.details;

import android.Manifest;

import java.lang.ref.WeakReference;

import com.ebooks.reader.data.db.SavedBook;
import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

/**
 * Runtime WRITE_EXTERNAL_STORAGE flow for BookDetailsFragment. Request code 1 ends in
 * startDownload, and code 2 ends in openBook with a stored SavedBook.
 */
public final class StoragePermissions {

    /**
     * Both arrays hold the same single permission. storagePermissions serves the download flow and
     * rationalePermissions the open-book flow.
     */
    public static final String[] storagePermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static final String[] rationalePermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Static, so it outlives any fragment instance. requestStorageAndRun sets it, and a code 2
     * result clears it.
     */
    public static GrantableRequest pendingCallback;

    /**
     * Downloads at once if the permission is already granted. Otherwise the fragment shows a
     * rationale whose proceed asks with code 1, or, when no rationale is called for, asks with
     * code 1 directly.
     */
    public static void requestStoragePermission(BookDetailsFragment fragment) {
        if (PermissionUtils.hasSelfPermissions(fragment.getActivity(), storagePermissions)) {
            fragment.startDownload();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(fragment, storagePermissions)) {
                fragment.showStorageRationale(new RationaleCallback(fragment));
            } else {
                fragment.requestPermissions(storagePermissions, 1);
            }
        }
    }

    // Request code 1 comes from requestStoragePermission, 2 from requestStorageAndRun.
    public static void handlePermissionResult(BookDetailsFragment fragment, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    fragment.startDownload();
                } else {
                    // Denied with no rationale wanted usually means the user chose "don't ask
                    // again", so the fragment gets onStorageNeverAskAgain rather than
                    // onStorageDenied.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(fragment, storagePermissions)) {
                        fragment.onStorageNeverAskAgain();
                    } else {
                        fragment.onStorageDenied();
                    }
                }
                break;

            case 2:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    // The null check skips the grant when no pending action exists, for example
                    // after a process restart, which resets static fields.
                    if (pendingCallback != null) {
                        pendingCallback.grant();
                    }
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(fragment, rationalePermissions)) {
                        fragment.onStorageNeverAskAgain();
                    } else {
                        fragment.onStorageDenied();
                    }
                }

                // Cleared whatever the outcome, so a granted request opens its book only once.
                pendingCallback = null;
                break;
            default:
                break;
        }
    }

    /**
     * Opens the book directly if the permission is held. Otherwise it stores a
     * PermissionResultCallback that also serves as the rationale callback, so its proceed asks
     * with code 2 and a later grant opens this same book.
     */
    public static void requestStorageAndRun(BookDetailsFragment fragment, SavedBook book) {
        if (PermissionUtils.hasSelfPermissions(fragment.getActivity(), rationalePermissions)) {
            fragment.openBook(book);
        } else {
            pendingCallback = new PermissionResultCallback(fragment, book);
            if (PermissionUtils.shouldShowRequestPermissionRationale(fragment, rationalePermissions)) {
                fragment.showStorageRationale(pendingCallback);
            } else {
                fragment.requestPermissions(rationalePermissions, 2);
            }
        }
    }

    /**
     * Serves both as the rationale prompt for code 2 and as the grant action that
     * handlePermissionResult runs.
     */
    public static final class PermissionResultCallback implements GrantableRequest {
        public final WeakReference<BookDetailsFragment> fragmentRef;
        public final SavedBook book;

        public PermissionResultCallback(BookDetailsFragment fragment, SavedBook book) {

            this.fragmentRef = new WeakReference<>(fragment);
            this.book = book;
        }

        @Override
        public void grant() {
            BookDetailsFragment target = this.fragmentRef.get();
            if (target == null) {
                return;
            }

            target.openBook(book);
        }

        @Override
        public void proceed() {
            BookDetailsFragment target = this.fragmentRef.get();
            if (target == null) {
                return;
            }

            target.requestPermissions(rationalePermissions, 2);
        }

        @Override
        public void cancel() {
            BookDetailsFragment target = this.fragmentRef.get();
            if (target == null) {
                return;
            }

            // Declining the rationale is reported the same way as a "never ask again" denial.
            target.onStorageNeverAskAgain();
        }
    }

    /**
     * Rationale callback for the download flow. It carries no book, because a granted code 1
     * result calls startDownload directly.
     */
    public static final class RationaleCallback implements PermissionRequest {
        public final WeakReference<BookDetailsFragment> fragmentRef;


        public RationaleCallback(BookDetailsFragment fragment) {

            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void proceed() {
            BookDetailsFragment target = this.fragmentRef.get();
            if (target == null) {
                return;
            }

            target.requestPermissions(storagePermissions, 1);
        }

        @Override
        public void cancel() {
            BookDetailsFragment target = this.fragmentRef.get();
            if (target == null) {
                return;
            }

            target.onStorageNeverAskAgain();
        }
    }


}
