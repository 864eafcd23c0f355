/*
 * Plain mutable record for one saved audiobook. Every field is public and boxed, so any of them
 * may be null, and the full constructor copies each value in declaration order without checks.
 */
package com.ebooks.reader.data.db;

import java.util.Date;

/**
 * A saved audiobook: one row of AUDIO_BOOK (see AudioBookDao). bookJson holds the whole book.
 */
public class AudioBook {

    public Long id;
    public String audioBookId;
    public String title;
    public String author;
    public Date downloadDate;
    public String imagePath;
    public Integer bookType;
    /**
     * Track download states and saved positions are read back from this JSON (see
     * AudioBooksTest.storedTrack), so it holds more than the columns beside it.
     */
    public String bookJson;
    public Date lastListenDate;

    public AudioBook() {
    }

    public AudioBook(Long id, String audioBookId, String title, String author, Date downloadDate, String imagePath,
                     Integer bookType, String bookJson, Date lastListenDate) {
        this.id = id;
        this.audioBookId = audioBookId;
        this.title = title;
        this.author = author;
        this.downloadDate = downloadDate;
        this.imagePath = imagePath;
        this.bookType = bookType;
        this.bookJson = bookJson;
        this.lastListenDate = lastListenDate;
    }
}
