/*
 * Gson model for a cursor-paged list of audio books. results holds the books, while more and
 * cursor carry the paging state sent with them. getResults may return null.
 */
package com.torrirel.download.free.ebooks.reader.gson;

import java.util.ArrayList;

public class AudioBooksList {

    public boolean more;
    public String cursor;
    public int limit;
    public ArrayList<AudioBookGson> results;

    public String getCursor() {
        return cursor;
    }

    public int getLimit() {
        return limit;
    }

    public ArrayList<AudioBookGson> getResults() {
        return results;
    }

    public boolean isMore() {
        return more;
    }
}
