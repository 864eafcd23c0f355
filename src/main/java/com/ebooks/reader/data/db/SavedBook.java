/*
 * Holds one downloaded e-book as twelve public boxed fields. The full constructor copies all
 * twelve in declaration order, and accessors cover only some of them. Fields without an accessor
 * are read and written directly, and the setters add no checks or conversions, so the two routes
 * behave the same.
 */
package com.ebooks.reader.data.db;

import java.util.Date;

/**
 * A downloaded e-book: one row of SAVED_BOOK (see SavedBookDao).
 */
public class SavedBook {

    public Long id;
    public String title;
    public String filePath;
    public Date downloadDate;
    public String author;
    public Date lastReadDate;
    public Long downloadId;
    public String imagePath;
    public String bookId;
    /**
     * Boxed, so null is a third state besides true and false; unboxing a null here in a condition
     * throws NullPointerException.
     */
    public Boolean isSample;
    public String source;
    public Integer readProgress;

    public SavedBook() {
    }

    public SavedBook(Long id, String title, String filePath, Date downloadDate, String author, Date lastReadDate,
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

    public Long getId() {
        return id;
    }

    /**
     * SavedBookAdapter shows this value as each downloads-list row's text.
     */
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public Date getDownloadDate() {
        return downloadDate;
    }

    public void setDownloadDate(Date downloadDate) {
        this.downloadDate = downloadDate;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setLastReadDate(Date lastReadDate) {
        this.lastReadDate = lastReadDate;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }
}
