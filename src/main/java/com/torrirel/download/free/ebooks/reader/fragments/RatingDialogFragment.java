/*
 * Shows an app-rating prompt as a non-cancelable alert with three buttons and reports the chosen
 * button to the host activity. onAttach casts the activity to RatingDialogListener. Each button's
 * click handler then calls the matching listener method with this fragment, so the host receives
 * the dialog that answered.
 */
package com.torrirel.download.free.ebooks.reader.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.torrirel.download.free.ebooks.reader.R;

public class RatingDialogFragment extends DialogFragment{

    /**
     * Set in onAttach, which runs before onCreateDialog, so it is present by the time any button
     * is clicked.
     */
    RatingDialogListener listener;

    public interface RatingDialogListener {
        void onDialogPositiveClick(DialogFragment dialog);
        void onDialogNegativeClick(DialogFragment dialog);
        void onDialogNeutralClick(DialogFragment dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setIcon(R.drawable.ic_application)
                .setTitle(R.string.app_name)
                .setMessage(R.string.rating_dialog_message);
        // Back and outside taps do not dismiss the dialog, so the listener always gets exactly one
        // button callback. Set on the fragment, which applies it to the dialog it shows.
        setCancelable(false);
        // "Love it!" maps to the positive callback, "Needs Work" to neutral and "Later" to
        // negative; the labels are literal strings, not resources.
        builder.setPositiveButton("Love it!", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                listener.onDialogPositiveClick(RatingDialogFragment.this);
            }
        });

        builder.setNeutralButton("Needs Work", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                listener.onDialogNeutralClick(RatingDialogFragment.this);
            }
        });

        builder.setNegativeButton("Later", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                listener.onDialogNegativeClick(RatingDialogFragment.this);
            }
        });

        return builder.create();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails here at attach time with a
            // ClassCastException naming the activity, rather than later on a click.
            listener = (RatingDialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement NoticeDialogListener");
        }

    }
}
