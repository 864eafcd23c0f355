/*
 * Binds saved books to rows. ArrayAdapter's getView inflates or reuses the row and fills the given
 * text view with the item's toString, and then the title overwrites that same view.
 */
package com.torrirel.download.free.ebooks.reader.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ebooks.reader.data.db.SavedBook;

import java.util.List;

/**
 * Rows of the drawer's downloads list: one title per saved book.
 */
public class SavedBookAdapter extends ArrayAdapter<SavedBook> {

    /**
     * ArrayAdapter keeps the text view id private, so it is stored again here for getView to find
     * the title view.
     */
    private final int textViewResourceId;

    public SavedBookAdapter(Context context, int resource, int textViewResourceId, List<SavedBook> objects) {
        super(context, resource, textViewResourceId, objects);
        this.textViewResourceId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        ((TextView) row.findViewById(textViewResourceId)).setText(getItem(position).getTitle());
        return row;
    }
}
