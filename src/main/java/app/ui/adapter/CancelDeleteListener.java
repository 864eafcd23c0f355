/*
 * Dialog button handler that cancels a delete by resetting the owner's delete-from-phone flag, so
 * the checkbox choice does not carry over into the next dialog.
 */
package app.ui.adapter;

import android.content.DialogInterface;

public class CancelDeleteListener implements DialogInterface.OnClickListener {

    public final LocalFilesAdapter owner;

    public CancelDeleteListener(LocalFilesAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.deleteFromPhone = false;
    }
}
