package com.torrirel.download.free.ebooks.reader.gson;

import java.util.ArrayList;

/**
 * Cursor-paged book results; cursor and more are passed through as received.
 */
public class BooksList {

    public boolean more;
    public String cursor;
    public int limit;
    public ArrayList<Book> results;

    public String getCursor() {
        return cursor;
    }

    public int getLimit() {
        return limit;
    }

    /**
     * Never null; a missing list yields a new empty list each call.
     */
    public ArrayList<Book> getResults() {
        return results == null ? new ArrayList<Book>() : results;
    }

    public boolean isMore() {
        return more;
    }
}
