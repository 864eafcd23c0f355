package com.ebooks.reader.data.db;

import java.util.Date;

/**
 * A downloaded e-book: one row of SAVED_BOOK (see SavedBookDao).
 */
public class Book2 {

    public Long id;
    public String title;
    public String filePath;
    public Date downloadDate;
    public String author;
    public Date lastReadDate;
    public Long downloadId;
    public String imagePath;
    public String bookId;
    public Boolean isSample;
    public String source;
    public Integer readProgress;

    public Book2() {
    }

    public Book2(Long id, String title, String filePath, Date downloadDate, String author, Date lastReadDate,
                 Long downloadId, String imagePath, String bookId, Boolean isSample, String source,
                 Integer readProgress) {
        this.id = id;
        this.title = title;
        this.filePath = filePath;
        this.downloadDate = downloadDate;
        this.author = author;
        this.lastReadDate = lastReadDate;
        this.downloadId = downloadId;
        this.imagePath = imagePath;
        this.bookId = bookId;
        this.isSample = isSample;
        this.source = source;
        this.readProgress = readProgress;
    }
}
