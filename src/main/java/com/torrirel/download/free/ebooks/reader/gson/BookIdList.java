/*
 * Holds two lists of numeric ids, one for books and one for audio books. Both are set through the
 * constructor or the setters, and the field names are used as the JSON keys.
 */
package com.torrirel.download.free.ebooks.reader.gson;

import java.util.List;

public class BookIdList {

    public List<Long> books;
    public List<Long> audio_books;

    public BookIdList(List<Long> books, List<Long> audio_books) {
        this.books = books;
        this.audio_books = audio_books;
    }

    public List<Long> getAudioBooks() {
        return audio_books;
    }

    public List<Long> getBooks() {
        return books;
    }

    public void setAudioBooks(List<Long> audio_books) {
        this.audio_books = audio_books;
    }

    public void setBooks(List<Long> books) {
        this.books = books;
    }
}
