/*
 * Gson model for a cursor-paged list of ebooks. results holds the books, while more and cursor
 * carry the paging state sent with them.
 */
package com.torrirel.download.free.ebooks.reader.gson;

import java.util.ArrayList;

public class BooksList {

    public boolean more;
    public String cursor;
    public int limit;
    public ArrayList<Book> results;
    /**
     * Sent by the older api/v34 search only.
     */
    public Integer total_results;

    public String getCursor() {
        return cursor;
    }

    public int getLimit() {
        return limit;
    }

    public ArrayList<Book> getResults() {
        // A null results yields a new empty list on each call, and that list is not stored.
        return results == null ? new ArrayList<Book>() : results;
    }

    public int getTotalResultsNum() {
        // 0 when the key is absent.
        return total_results == null ? 0 : total_results;
    }

    public boolean isMore() {
        return more;
    }
}
