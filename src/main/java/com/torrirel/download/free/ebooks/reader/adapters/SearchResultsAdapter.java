/*
 * Binds each Book in the store search results to a row showing its title, "By " plus the author
 * name, and a cover image loaded with Picasso. Row views are found once and kept in a
 * BookResultHolder set as the row's tag, so recycled rows skip the lookups.
 */
package com.torrirel.download.free.ebooks.reader.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrirel.download.free.ebooks.reader.R;
import com.torrirel.download.free.ebooks.reader.gson.Book;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Adapter to populate the store search results
 */
public class SearchResultsAdapter extends ArrayAdapter<Book> {

    public SearchResultsAdapter(Context context, int resource, int textViewResourceId, List<Book> objects) {
        super(context, resource, textViewResourceId, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = super.getView(position, convertView, parent);
        BookResultHolder holder = (BookResultHolder) row.getTag();

        if(holder == null) {
            holder = new BookResultHolder(row);
            row.setTag(holder);
        }

        holder.bookTitle.setText(getItem(position).getTitle());
        // Requires every book to have an author, since getAuthor's result is dereferenced without
        // a check.
        holder.authorName.setText("By " + getItem(position).getAuthor().getName());

        // With a medium image, its URL is built from the book's images base URL, and the blue
        // default cover shows until it loads; without one, the default cover itself is loaded.
        if(getItem(position).getMediumImage() != null) {
            Picasso.get()
                    .load(getItem(position).getMediumImage().getImageUrl(getItem(position).getImagesBaseUrl()))
                    .placeholder(R.drawable.cover_book_default_blue)
                    .into(holder.imageView);
        } else {
            // Loading the default through Picasso also replaces any pending request on this
            // recycled ImageView, so a cover requested for an earlier row cannot land here later.
            Picasso.get()
                    .load(R.drawable.cover_book_default_blue)
                    .into(holder.imageView);
        }

        return row;
    }

    private class BookResultHolder {

        TextView bookTitle, authorName;
        ImageView imageView;
        public BookResultHolder(View view) {
            this.bookTitle = (TextView) view.findViewById(R.id.title_search_result);
            this.imageView = (ImageView) view.findViewById(R.id.image_search_result);
            this.authorName = (TextView) view.findViewById(R.id.text_author_name_search_result);
        }
    }
}
