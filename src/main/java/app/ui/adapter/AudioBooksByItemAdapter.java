/*
 * Shows rows of audiobooks, each a heading over a strip of book tiles, with native ads mixed in by
 * the AdRecyclerAdapter base class. The constructor works out from the screen width how many tiles
 * fit in a row, up to five. bindItemViewHolder fills that many tiles from the row's books, keeps
 * the empty slots invisible so the rows line up, and removes the tiles past the column count. Each
 * filled tile carries its book's Librivox id as its tag, and onClick reads that tag to open the
 * book's details.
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

import app.audio.details.AudioBookDetailsFragment;
import app.ui.adapter.nativead.NativeMediaViewHolder;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.facebook.ads.NativeAdBase;
import com.torrirel.download.free.ebooks.reader.R;
import com.torrirel.download.free.ebooks.reader.gson.AudioBookGson;
import com.torrirel.download.free.ebooks.reader.gson.AudioBooksByItem;

import java.util.ArrayList;
import java.util.List;

public class AudioBooksByItemAdapter extends AdRecyclerAdapter implements View.OnClickListener{

    public DisplayMetrics displayMetrics;
    public int columnCount;
    public View.OnClickListener clickListener;

    /**
     * clickListener goes to each row's tile container, while taps on single tiles go to this
     * adapter's own onClick.
     */
    public AudioBooksByItemAdapter(Context context, List<AudioBooksByItem> items, View.OnClickListener clickListener, DisplayMetrics displayMetrics) {
        super(context, items, 1);
        this.clickListener = clickListener;
        this.displayMetrics = displayMetrics;

        float tileMaxWidth = context.getResources().getDimension(R.dimen.audio_book_image_grid_width);
        float tilePadding = context.getResources().getDimension(R.dimen.books_by_grid_tile_padding) * 2;

        int floorTileMaxWidth = (int)Math.floor(tileMaxWidth);
        int floorTilePadding = (int)Math.floor(tilePadding);
        // Both sizes are floored before use, and the extra padding added to the screen width
        // covers the last tile's padding. For example, a 120 px tile with 8 px padding on each
        // side gives an element of 136 px. A 480 px screen then gives 496 / 136 = 3.6, so 3
        // columns, and a 1080 px screen gives 8, capped to 5.
        float elementSize = (floorTileMaxWidth + floorTilePadding) * 1.0f;
        int availableSpace = displayMetrics.widthPixels + 0 + floorTilePadding;
        float spaceRatio = availableSpace * 1.0f / elementSize;
        columnCount = (int)Math.floor(spaceRatio);
        // a row holds at most five tiles
        if(columnCount > 5)
        {
            // The cap matches the five tile views the row layout inflates, so columnCount never
            // indexes past tileViews.
            columnCount = 5;
        }
    }

    public class BooksByItemViewHolder extends RecyclerView.ViewHolder
    {
        public TextView titleView;
        public View tileView1, tileView2, tileView3, tileView4, tileView5;
        public LinearLayout tileContainer;
        /**
         * Tile i in this list shows book i of the row, in layout order.
         */
        public ArrayList<View> tileViews = new ArrayList<>();

        public BooksByItemViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title_row_books_by_item);
            tileView1 = itemView.findViewById(R.id.layout_book_tile_1);
            tileView2 = itemView.findViewById(R.id.layout_book_tile_2);
            tileView3 = itemView.findViewById(R.id.layout_book_tile_3);
            tileView4 = itemView.findViewById(R.id.layout_book_tile_4);
            tileView5 = itemView.findViewById(R.id.layout_book_tile_5);

            tileContainer = (LinearLayout) itemView.findViewById(R.id.container_title_row_books_by_item);
            tileViews.add(tileView1);
            tileViews.add(tileView2);
            tileViews.add(tileView3);
            tileViews.add(tileView4);
            tileViews.add(tileView5);
        }
    }

    @Override
    public RecyclerView.ViewHolder createBookViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.row_list_audio_books_by_item, parent, false);
        return new BooksByItemViewHolder(view);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        BooksByItemViewHolder viewHolder = (BooksByItemViewHolder) holder;
        final AudioBooksByItem audioBooksByItem = ((AudioBooksByItem) items.get(position));
        viewHolder.titleView.setText(audioBooksByItem.getHeading());
        viewHolder.tileContainer.setOnClickListener(clickListener);

        //bind context view tiles inner-tiled but views are already inflated
        // get the number of books visible from the model.
        // the item may not need all available tiles, so we need only fill what we have
        final int itemTiledBookCount = audioBooksByItem.getBooks().size() < getColumnCount(this) ? audioBooksByItem.getBooks().size() : getColumnCount(this);

        // The row fills as many tiles as the smaller of its book count and columnCount. For
        // example, 2 books with 4 columns fill tiles 0 and 1, leave tiles 2 and 3 invisible and
        // hide tile 4.
        final ArrayList<View> tileViews = viewHolder.tileViews;
        final AudioBooksByItem bookTiles = (AudioBooksByItem) items.get(position);

        // fill available tiles with data
        for (int i = 0; i < itemTiledBookCount; ++i) {
            final View tileView = tileViews.get(i);
            tileView.setVisibility(View.VISIBLE);
        }

        for (int i = 0; i < itemTiledBookCount; ++i) {
            final View tileView = tileViews.get(i);
            // The tag is the only link from a tile to its book, and onClick reads it back.
            final String itemTag = ((AudioBookGson) bookTiles.getBooks().get(i)).getLibrivoxId();
            tileView.setTag(itemTag);

            final TextView titleView = (TextView) tileView.findViewById(R.id.title_tile_grid_book);
            titleView.setText(((AudioBookGson) bookTiles.getBooks().get(i)).getTitle());

            ImageView imageView = (ImageView) tileView.findViewById(R.id.image_tile_grid_book);
            // A book with no medium image shows the placeholder cover, and a failed download shows
            // the same placeholder.
            if (((AudioBookGson) bookTiles.getBooks().get(i)).getMediumImage() != null) {
                RequestCreator requestCreator = Picasso.get()
                        .load(((AudioBookGson) bookTiles.getBooks().get(i)).getMediumImage().getUrl());
                requestCreator.fit();
                requestCreator.placeholder(R.drawable.book_cover_placeholder);
                requestCreator.error(R.drawable.book_cover_placeholder);
                requestCreator.into(imageView, null);
            } else {
                RequestCreator requestCreator = Picasso.get()
                        .load(R.drawable.book_cover_placeholder);
                requestCreator.fit();
                requestCreator.into(imageView, null);
            }

            // A recycled holder may have shown a different book, so every field of the tile is set
            // again here.
            tileView.setOnClickListener(this);
        }

        // make sure unused tiles are hidden
        for (int i = itemTiledBookCount; i < columnCount; i++) {
            // INVISIBLE keeps the empty slot's width, so a short row's tiles stay aligned with the
            // columns of full rows.
            tileViews.get(i).setVisibility(View.INVISIBLE);// occupy space
        }

        // Tiles past the column count take no space at all. The check skips a visibility call that
        // would change nothing.
        for(int i=columnCount; i<tileViews.size(); i++)
        {
            if(tileViews.get(i).getVisibility() != View.GONE)
            {
                tileViews.get(i).setVisibility(View.GONE);
            }
        }
    }

    public static int getColumnCount(AudioBooksByItemAdapter adapter) {
        return adapter.columnCount;
    }

    /**
     * This value and the interval below are handed to the AdRecyclerAdapter base class, which uses
     * them to place the ad rows.
     */
    @Override
    public int getAdOffset() {
        return 5;
    }

    @Override
    public int getAdInterval() {
        return 12;
    }

    @Override
    public RecyclerView.ViewHolder createAdViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.row_list_native_ad, parent, false);
        return new NativeMediaViewHolder(view, context, displayMetrics);
    }

    @Override
    public void bindAdViewHolder(RecyclerView.ViewHolder holder, NativeAdBase ad) {
        NativeMediaViewHolder adViewHolder = (NativeMediaViewHolder) holder;
        adViewHolder.bindMediaAd(ad);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            //get audio book id and open book with audio books details fragment
            case R.id.layout_book_tile_1:
            case R.id.layout_book_tile_2:
            case R.id.layout_book_tile_3:
            case R.id.layout_book_tile_4:
            case R.id.layout_book_tile_5:
                // The tag was set in bindItemViewHolder to the book's Librivox id.
                String audioBookId = String.valueOf(view.getTag());
                AudioBookDetailsFragment.openBook(audioBookId, context);
                break;
        }
    }
}
