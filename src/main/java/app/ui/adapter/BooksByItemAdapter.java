/*
 * Shows shelf rows, each a heading plus up to five cover tiles, with native media ads mixed in
 * through AdRecyclerAdapter. The constructor works out once how many tiles fit across the screen.
 * Bind fills that many tiles from the row's books and hides the rest. Tile clicks come back to
 * this adapter, which opens details for the id stored in the tile's tag. A click on the heading
 * container goes to the listener passed in.
 */
package app.ui.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.facebook.ads.NativeAdBase;
import com.torrirel.download.free.ebooks.reader.R;
import com.torrirel.download.free.ebooks.reader.gson.BooksByItem;

import app.audio.details.BookDetailsFragment;
import app.ui.adapter.nativead.NativeMediaViewHolder;

import java.util.ArrayList;
import java.util.List;

public class BooksByItemAdapter extends AdRecyclerAdapter implements View.OnClickListener {

    public View.OnClickListener clickListener;
    public DisplayMetrics displayMetrics;
    /**
     * Tiles per row, from 0 to 5, fixed at construction.
     */
    public int columns;

    public BooksByItemAdapter(Context context, List<BooksByItem> items
            , View.OnClickListener clickListener, DisplayMetrics displayMetrics) {
        super(context, items, 1);
        this.clickListener = clickListener;
        this.displayMetrics = displayMetrics;

        float imgWidth = context.getResources().getDimension(R.dimen.book_image_large_width);
        float strokeWidth = context.getResources()
                .getDimension(R.dimen.books_by_grid_tile_padding) * 2;

        int _imgWidth = (int) Math.floor(imgWidth);
        int strokeW = (int) Math.floor(strokeWidth);

        float factor = 1.0f;

        // Columns are floor((screen width + tile padding on both sides) / (image width + that
        // padding)), capped at 5 because a row holds five tiles. For a 1080 px screen, 200 px
        // images and 8 px padding: 1096 / 216 = 5.07, giving 5; on a 720 px screen 736 / 216 =
        // 3.4, giving 3.
        columns = (int) Math.floor((displayMetrics.widthPixels + 0 + strokeW) * factor
                / (_imgWidth + strokeW));
        if (columns > 5) columns = 5;
    }

    /**
     * Ad placement uses offset 5 and interval 12, handed to AdRecyclerAdapter.
     */
    @Override
    public int getAdOffset() {
        return 5;
    }

    @Override
    public int getAdInterval() {
        return 12;
    }

    public class BooksByItemViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public LinearLayout container;

        public View tile1;
        public View tile2;
        public View tile3;
        public View tile4;
        public View tile5;

        /**
         * Holds the five tiles in order, so index i is tile i + 1 in bind.
         */
        public ArrayList<View> tileViews = new ArrayList<>();


        public BooksByItemViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title_row_books_by_item);
            tile1 = itemView.findViewById(R.id.layout_book_tile_1);
            tile2 = itemView.findViewById(R.id.layout_book_tile_2);
            tile3 = itemView.findViewById(R.id.layout_book_tile_3);
            tile4 = itemView.findViewById(R.id.layout_book_tile_4);
            tile5 = itemView.findViewById(R.id.layout_book_tile_5);
            container = (LinearLayout) itemView.findViewById(R.id.container_title_row_books_by_item);
            tileViews.add(tile1);
            tileViews.add(tile2);
            tileViews.add(tile3);
            tileViews.add(tile4);
            tileViews.add(tile5);

        }
    }

    @Override
    public RecyclerView.ViewHolder createBookViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.row_list_books_by_item, parent, false);
        return new BooksByItemViewHolder(itemView);
    }

    @Override
    public void bindAdViewHolder(RecyclerView.ViewHolder holder, NativeAdBase nativeAd) {
        NativeMediaViewHolder nmvHolder = (NativeMediaViewHolder) holder;
        nmvHolder.bindMediaAd(nativeAd);
    }

    /**
     * Ad rows use the native ad layout with a media view holder that also receives the display
     * metrics.
     */
    @Override
    public RecyclerView.ViewHolder createAdViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View adView = inflater.inflate(R.layout.row_list_native_ad, parent, false);
        return new NativeMediaViewHolder(adView, context, displayMetrics);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {

        BooksByItemViewHolder viewHolder = (BooksByItemViewHolder) holder;
        final ArrayList<View> viewSet = viewHolder.tileViews;
        BooksByItem item = (BooksByItem) items.get(position);
        viewHolder.titleView.setText(item.getHeading());
        viewHolder.container.setOnClickListener(clickListener);

        // The number of shown tiles is the smaller of columns and the row's book count. For
        // example, with 4 columns and 2 books, tiles 1 and 2 show, 3 and 4 become INVISIBLE and 5
        // is GONE.
        int visibleTiles = columns > item.getBooks().size() ? item.getBooks().size() : columns;
        for (int i = 0; i < visibleTiles; i++) {
            viewSet.get(i).setVisibility(View.VISIBLE);
        }

        for (int i = 0; i < visibleTiles; i++ ) {
            View tile = viewSet.get(i);
            // The tag carries the book id that onClick sends to the details screen.
            tile.setTag(item.getBooks().get(i).getGutenbergId());
            TextView titleView = (TextView) tile.findViewById(R.id.title_tile_grid_book);
            titleView.setText(item.getBooks().get(i).getTitle());
            ImageView bookImageView = (ImageView) tile.findViewById(R.id.image_tile_grid_book);

            // Covers with a medium image load from a URL built with the book's image base URL,
            // using the placeholder while loading and on error; other books get the placeholder
            // itself.
            if (item.getBooks().get(i).getMediumImage() != null) {
                RequestCreator request = Picasso.get()
                        .load(item.getBooks().get(i).getMediumImage()
                                .getImageUrl(item.getBooks().get(i).getImagesBaseUrl()));
                request.fit();
                request.placeholder(R.drawable.book_cover_placeholder);
                request.error(R.drawable.book_cover_placeholder);
                request.into(bookImageView, null);
            } else {
                RequestCreator request = Picasso.get()
                        .load(R.drawable.book_cover_placeholder);
                request.fit();
                request.into(bookImageView, null);
            }
            tile.setOnClickListener(this);
        }

        // Unused slots within the column count stay INVISIBLE, so they keep their space and tiles
        // line up across rows.
        for (int i = visibleTiles; i < columns; i++) {
            viewSet.get(i).setVisibility(View.INVISIBLE);
        }

        // Slots past the column count take no space; the check skips setting GONE where it is
        // already set.
        for (int i = columns; i < viewSet.size(); i++) {
            if (viewSet.get(i).getVisibility() != View.GONE)
            viewSet.get(i).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the five tile ids react; any other view that reaches this listener is ignored.
        switch (v.getId()) {
            case R.id.layout_book_tile_1:
            case R.id.layout_book_tile_2:
            case R.id.layout_book_tile_3:
            case R.id.layout_book_tile_4:
            case R.id.layout_book_tile_5:
                BookDetailsFragment.launchBookDetails(String.valueOf(v.getTag()), context);
                break;
            default:
                break;
        }
    }
}
