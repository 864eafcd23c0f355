/*
 * Gson model for one group of ebooks under a heading, used as an element of BooksByItemsList
 * results.
 */
package com.torrirel.download.free.ebooks.reader.gson;

import java.util.List;

public class BooksByItem {

    public String heading;
    public List<Book> books;

    public List<Book> getBooks() {
        return books;
    }

    public String getHeading() {
        return heading;
    }
}
