/*
 * Checkbox handler for the delete dialog: checking or unchecking option 0, its only option, sets
 * the owner's delete-from-phone flag, and other indexes are ignored.
 */
package app.ui.adapter;

import android.content.DialogInterface;

public class DeleteOptionListener implements DialogInterface.OnMultiChoiceClickListener {

    public final LocalFilesAdapter owner;

    public DeleteOptionListener(LocalFilesAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        switch (which) {
            case 0:
                owner.deleteFromPhone = isChecked;
                break;
            default:
                break;

        }
    }
}
