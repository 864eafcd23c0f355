/*
 * Gson model for a page of ebook groups: limit and skip describe the page, and total_results gives
 * the overall count.
 */
package com.torrirel.download.free.ebooks.reader.gson;

import java.util.ArrayList;

public class BooksByItemsList {

    public int limit;
    public int skip;
    public Integer total_results;

    public ArrayList<BooksByItem> results = new ArrayList<>();

    public int getLimit() {
        return limit;
    }

    public ArrayList<BooksByItem> getResults() {
        return results;
    }

    public int getSkip() {
        return skip;
    }

    public int getTotalResultsNum() {
        // A missing total_results reads as 0.
        return total_results == null ? 0 : total_results;
    }
}
