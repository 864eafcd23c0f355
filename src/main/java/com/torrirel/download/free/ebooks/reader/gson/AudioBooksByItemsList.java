/*
 * Gson model for a page of audio book groups: limit and skip describe the page, and total_results
 * gives the overall count.
 */
package com.torrirel.download.free.ebooks.reader.gson;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AudioBooksByItemsList {

    public int limit;
    public int skip;
    @SerializedName("total_results")
    public Integer totalResults;

    /**
     * Starts as an empty list, so it stays empty when the key is absent.
     */
    public ArrayList<AudioBooksByItem> results = new ArrayList<>();

    public int getLimit() {
        return limit;
    }

    public ArrayList<AudioBooksByItem> getResults() {
        return results;
    }

    public int getSkip() {
        return skip;
    }

    public int getTotalResultsNum() {
        // A missing total_results leaves the Integer null, which reads as 0.
        return totalResults == null ? 0 : totalResults;
    }
}
