/*
 * Gson model for a cursor-paged list of category names, with more and cursor as paging state.
 */
package com.torrirel.download.free.ebooks.reader.gson;

import java.util.ArrayList;

public class CategoryList {

    public boolean more;
    public String cursor;
    public ArrayList<String> categories;

    public ArrayList<String> getCategories() {
        // A null categories field yields a new empty list on each call.
        return categories == null ? new ArrayList<String>() : categories;
    }

    public String getCursor() {
        return cursor;
    }

    public boolean isMore() {
        return more;
    }
}
