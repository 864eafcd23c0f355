/*
 * Binds each Book to a grid tile. super.getView inflates or reuses the tile and fills its text
 * view, and then the title is set. Picasso then loads the medium cover from a URL built with the
 * book's images base URL, showing a placeholder while it loads.
 */
package com.torrirel.download.free.ebooks.reader.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.torrirel.download.free.ebooks.reader.R;
import com.torrirel.download.free.ebooks.reader.gson.Book;

import java.util.List;

/**
 * Grid tiles of one heading's books: title and medium cover.
 */
public class BooksAdapter extends ArrayAdapter<Book> {

    public BooksAdapter(Context context, int resource, int textViewResourceId, List<Book> objects) {
        super(context, resource, textViewResourceId, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View tile = super.getView(position, convertView, parent);
        Book book = getItem(position);
        ((TextView) tile.findViewById(R.id.title_tile_grid_book)).setText(book.getTitle());
        ImageView cover = (ImageView) tile.findViewById(R.id.image_tile_grid_book);
        // The else branch loads the placeholder explicitly, so a recycled tile never keeps the
        // previous book's cover.
        if (book.getMediumImage() != null) {
            Picasso.get().load(book.getMediumImage().getImageUrl(book.getImagesBaseUrl()))
                    .placeholder(R.drawable.book_cover_placeholder)
                    .into(cover);
        } else {
            Picasso.get().load(R.drawable.book_cover_placeholder).into(cover);
        }
        return tile;
    }
}
