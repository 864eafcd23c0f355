/*
 * Shows an update prompt whose body is the HTML "whats_new" text from the app_prefs shared
 * preferences. The update button opens the store listing through AppUtils and leaves the dialog
 * open, while later dismisses it. When SortPreferences reports a forced update, the later button
 * is hidden, so neither button can dismiss the dialog.
 */
package app.ui.update;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.db.AppUtils;
import app.download.util.SortPreferences;

import com.torrirel.download.free.ebooks.reader.R;

public class UpdateDialogFragment extends DialogFragment implements View.OnClickListener
{
	public UpdateDialogFragment()
	{
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.button_later:
				dismiss();
				break;

			case R.id.button_update:
				AppUtils.openPlayStore(getActivity());
				break;
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) 
	{
		// The style supplies the dialog's animation, and onCreateView supplies its content.
		return new Dialog(getActivity() , R.style.Dialog_Animation);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_update_dialog, container, false);
		TextView newText = (TextView) v.findViewById(R.id.text_new);

		SharedPreferences prefs = getActivity().getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
		// If no text has been saved, the default empty string is used.
		String whatsNew = prefs.getString("whats_new", "");

		newText.setText(Html.fromHtml(whatsNew));

		int[] clickableViews = {R.id.button_update , R.id.button_later};

		for(int i = 0; i < clickableViews.length; i++)
		{
			Button b = (Button) v.findViewById(clickableViews[i]);
			b.setOnClickListener(this);

			// Later is hidden with GONE rather than disabled, so the update button is the only one
			// left.
			if(clickableViews[i] == R.id.button_later && SortPreferences.isForceUpdate(getActivity()))
				b.setVisibility(View.GONE);
		}

		return v;
	}
}
