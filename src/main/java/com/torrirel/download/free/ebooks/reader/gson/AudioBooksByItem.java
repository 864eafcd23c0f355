/*
 * Gson model for one group of audio books under a heading, used as an element of
 * AudioBooksByItemsList results.
 */
package com.torrirel.download.free.ebooks.reader.gson;

import java.util.List;

public class AudioBooksByItem {

    public String heading;
    public List<AudioBookGson> books;

    public List<AudioBookGson> getBooks() {
        return books;
    }

    public String getHeading() {
        return heading;
    }
}
