/*
 * Shows the same audiobook cards as AudioBookAdapter, but gives each inflated card a fixed width
 * derived from the screen width in the display metrics passed in.
 */
package app.ui.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.db.AppUtils;

import com.torrirel.download.free.ebooks.reader.R;
import com.torrirel.download.free.ebooks.reader.gson.AudioBookGson;

import java.util.List;

public class FixedWidthAudioBookAdapter extends AudioBookAdapter {

    public DisplayMetrics displayMetrics;

    public FixedWidthAudioBookAdapter(Context context, List<AudioBookGson> items, boolean adsDisabled, DisplayMetrics displayMetrics) {
        super(context, items, adsDisabled);
        this.displayMetrics = displayMetrics;
    }

    @Override
    public RecyclerView.ViewHolder createBookViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.row_list_card_view_audio_book, parent, false);

        //adjust view width
        int screenWidth = displayMetrics.widthPixels;
        // The width is 250 dp converted by AppUtils.dpToPx, capped at 80% of the screen width; if
        // the conversion gives 750 px on a 720 px screen, the card is 576 px wide. The height
        // wraps its content.
        int matchWidth = (int)AppUtils.dpToPx(250, context);
        if(matchWidth > (int)(screenWidth * 0.8))
        {
            matchWidth = (int)(screenWidth * 0.8);
        }

        view.setLayoutParams(new ViewGroup.LayoutParams(matchWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new AudioBookViewHolder(view);
    }
}
