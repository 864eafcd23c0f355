/*
 * Fills a list where each row shows a heading and a grid of book tiles for one BooksByItem.
 * getView lets ArrayAdapter inflate or recycle the row and caches the row's views in a
 * StoreItemViewHolder kept as the view tag. It then sets the heading text and gives the grid a
 * fresh BooksAdapter over that item's books. The two listeners passed to the constructor are
 * shared by all rows: one for taps on the heading area and one for taps on grid tiles.
 */
package com.torrirel.download.free.ebooks.reader.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrirel.download.free.ebooks.reader.R;
import com.torrirel.download.free.ebooks.reader.gson.BooksByItem;

import java.util.List;

/**
 * Adapter to populate the expanded store feed, one grid of books per heading
 */
public class BookByItemsAdapter extends ArrayAdapter<BooksByItem> {

    /**
     * Attached to each row's title container, so a heading tap in any row reaches this one
     * listener.
     */
    private View.OnClickListener headingClickListener;
    private AdapterView.OnItemClickListener itemClickListener;

    public BookByItemsAdapter(Context context, int resource, int textViewResourceId, List<BooksByItem> objects,
                              View.OnClickListener headingClickListener,
                              AdapterView.OnItemClickListener itemClickListener) {
        super(context, resource, textViewResourceId, objects);
        this.headingClickListener = headingClickListener;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The superclass inflates the resource layout or reuses convertView, and puts the item's
        // toString into the textViewResourceId view; the heading is set explicitly below.
        View row = super.getView(position, convertView, parent);

        // A recycled row already carries its holder in the tag, so the view lookups run once per
        // inflated row.
        StoreItemViewHolder holder = (StoreItemViewHolder) row.getTag();

        if(holder == null) {
            holder = new StoreItemViewHolder(row);
            row.setTag(holder);
        }

        holder.rowHeading.setText(getItem(position).getHeading());
        holder.titleContainer.setOnClickListener(headingClickListener);
        // A new adapter is built on each bind because a recycled row may have shown another
        // heading with different books.
        BooksAdapter booksAdapter = new BooksAdapter(getContext(), R.layout.tile_grid_book, R.id.title_tile_grid_book,
                getItem(position).getBooks());
        holder.booksGrid.setAdapter(booksAdapter);
        holder.booksGrid.setOnItemClickListener(itemClickListener);

        return row;
    }

    private class StoreItemViewHolder {

        TextView rowHeading;
        GridView booksGrid;
        ImageView headingDivider;
        ImageView showMoreButton;
        RelativeLayout titleContainer;

        private StoreItemViewHolder(View view) {
            rowHeading = (TextView) view.findViewById(R.id.title_row_books_by_item);
            booksGrid = (GridView) view.findViewById(R.id.booksGrid);
            headingDivider = (ImageView) view.findViewById(R.id.divider_heading_row_books_by_item);
            showMoreButton = (ImageView) view.findViewById(R.id.button_show_more_row_books_by_item);
            titleContainer = (RelativeLayout) view.findViewById(R.id.container_title_row_books_by_item);
        }
    }
}
