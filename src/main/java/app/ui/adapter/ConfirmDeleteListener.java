/*
 * Dialog button handler that deletes the chosen file using the owner's current delete-from-phone
 * flag, then resets that flag to false for the next dialog.
 */
package app.ui.adapter;

import android.content.DialogInterface;

import com.ebooks.reader.data.db.LocalFile;

public class ConfirmDeleteListener implements DialogInterface.OnClickListener {

    public final LocalFilesAdapter owner;
    public final LocalFile item;

    public ConfirmDeleteListener(LocalFilesAdapter owner, LocalFile item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.deleteFile(owner.deleteFromPhone, item);
        owner.deleteFromPhone = false;
    }
}
