/*
 * Shows a dialog with two image buttons that run the reader's "decreaseFont" and "increaseFont"
 * actions on the shared FBReaderApp instance. Each tap applies its action immediately without
 * closing the dialog, which stays open until dismissed or touched outside.
 */
package org.geometerplus.android.fbreader.torrirel_dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.ui.android.R;

public class FontSizeDialogFragment extends DialogFragment {

    private FBReaderApp fbReaderApp;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The singleton is read each time the dialog is created, and the cast assumes it is an
        // FBReaderApp.
        fbReaderApp = (FBReaderApp) FBReaderApp.Instance();

        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setCanceledOnTouchOutside(true);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        // The view is inflated with no parent because the dialog takes it through setView below.
        View v = inflater.inflate(R.layout.torrirel_font_size_dialog, null);
        alertDialog.setView(v);

        ImageButton decrease_font_btn = (ImageButton) v.findViewById(R.id.torrirel_reader_decrease_font_btn);
        ImageButton increase_font_btn = (ImageButton) v.findViewById(R.id.torrirel_reader_increase_font_btn);

        decrease_font_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fbReaderApp.runAction("decreaseFont");
            }
        });
        increase_font_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fbReaderApp.runAction("increaseFont");
            }
        });

        alertDialog.setTitle("Font Size");
        return alertDialog;
    }
}
