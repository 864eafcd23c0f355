/*
 * Dialog button listener that only dismisses the dialog it was clicked in; the panel argument is
 * not stored.
 */
package app.actions;

import android.content.DialogInterface;

public class DismissClickListener implements DialogInterface.OnClickListener {

    public DismissClickListener(NavigationPanel navigationPanel) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
