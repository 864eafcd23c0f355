/*
 * Pairs a list of audio books with a list of books; both fields are public and also returned by
 * getters.
 */
package com.torrirel.download.free.ebooks.reader.gson;

import java.util.ArrayList;

public class Library {

    public ArrayList<AudioBookGson> audio_books;

    public ArrayList<Book> books;

    public ArrayList<AudioBookGson> getAudioBooks() {
        return audio_books;
    }

    public ArrayList<Book> getBooks() {
        return books;
    }
}
