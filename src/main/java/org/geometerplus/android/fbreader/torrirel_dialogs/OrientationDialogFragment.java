/*
 * Offers Auto, Portrait and Landscape as a single-choice list. The preselected entry comes from
 * the stored orientation option. Ok runs the matching FBReaderApp screen-orientation action, and
 * Cancel changes nothing.
 */
package org.geometerplus.android.fbreader.torrirel_dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.library.ZLibrary;

public class OrientationDialogFragment extends DialogFragment {

    /**
     * Index of the highlighted choice. Taps in the list update it, and the Ok handler reads it.
     */
    private int mSelectedItem;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        final CharSequence[] items = {"Auto", "Portrait", "Landscape"};
        final FBReaderApp fbReaderApp = (FBReaderApp)FBReaderApp.Instance();

        // Both "system" and "sensor" map to Auto. An unmatched value preselects Auto but leaves
        // mSelectedItem as it was, which is 0 for a new fragment.
        String previous_orientation = ZLibrary.Instance().getOrientationOption().getValue();
        int previous_selection = 0;

        if(previous_orientation.equals("system") ||  previous_orientation.equals("sensor")) {
            previous_selection = 0;
            mSelectedItem = 0;
        } else if(previous_orientation.equals("portrait")) {
            previous_selection = 1;
            mSelectedItem = 1;
        } else if(previous_orientation.equals("landscape")) {
            previous_selection = 2;
            mSelectedItem = 2;
        }

        builder.setTitle("Orientation")
                .setSingleChoiceItems(items, previous_selection, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // A tap only records the choice; no action runs until Ok is pressed.
                        mSelectedItem = which;
                    }
                })
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 0 (Auto) runs "screenOrientationSensor", 1 runs the portrait
                        // action and 2 the landscape action.
                        if (mSelectedItem == 0) {
                            fbReaderApp.runAction("screenOrientationSensor");
                        } else if (mSelectedItem == 1) {
                            fbReaderApp.runAction("screenOrientationPortrait");
                        } else if (mSelectedItem == 2) {
                            fbReaderApp.runAction("screenOrientationLandscape");
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    // The empty listener just lets the button dismiss the dialog without applying
                    // anything.
                    public void onClick(DialogInterface dialog, int which) {}
                });

        return builder.create();
    }

}
