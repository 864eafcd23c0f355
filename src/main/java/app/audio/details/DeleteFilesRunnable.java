/*
 * Runs deleteBookFiles for the listener's book on a worker thread, skipping it when the fragment
 * is no longer attached to an activity.
 */
package app.audio.details;

public class DeleteFilesRunnable implements Runnable {

    @Override
    public void run() {

        if (this.confirmListener.fragment.getActivity() != null) {
            this.confirmListener.fragment.deleteBookFiles(this.confirmListener.audioBook);
        }
    }

    public DeleteFilesRunnable(ConfirmDeleteListener confirmDeleteListener) {
        this.confirmListener = confirmDeleteListener;
    }

    public final ConfirmDeleteListener confirmListener;
}
