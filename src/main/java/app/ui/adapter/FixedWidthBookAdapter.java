/*
 * Reuses BookAdapter's binding and ads but gives each book row a fixed width, the smaller of 250
 * dp as converted by AppUtils.dpToPx and 80% of the screen width. If dpToPx returns 656 on a
 * 1080-pixel-wide screen, 0.8 × 1080 is 864, so rows are 656 pixels wide; on a 720-pixel screen
 * the limit is 576.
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
import com.torrirel.download.free.ebooks.reader.gson.Book;

import java.util.List;

public class FixedWidthBookAdapter extends BookAdapter {

    public DisplayMetrics displayMetrics;

    public FixedWidthBookAdapter(Context context, List<Book> items, boolean adsDisabled
            , DisplayMetrics displayMetrics) {

        super(context, items, adsDisabled);
        this.displayMetrics = displayMetrics;
    }

    @Override
    public RecyclerView.ViewHolder createBookViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.row_list_card_view_book, parent, false);
        // The casts drop fractions, so a 0.8 × 1001 width of 800.8 becomes 800.
        int maxWidth = Math.min((int) AppUtils.dpToPx(250, context),
                (int) (displayMetrics.widthPixels * 0.8));
        itemView.setLayoutParams(new ViewGroup.LayoutParams(maxWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new BookViewHolder(itemView);
    }

}
