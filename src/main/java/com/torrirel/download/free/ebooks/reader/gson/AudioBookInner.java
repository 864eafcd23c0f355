/*
 * Gson model for a short audio book entry, as found in related and similar book lists;
 * AudioBookGson copies its fields into full AudioBookGson objects. It reuses AudioBookGson's
 * Author and Image classes. Its getters return fields as stored, without defaults.
 */
package com.torrirel.download.free.ebooks.reader.gson;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AudioBookInner {

    public String title;
    @SerializedName("total_time")
    public String totalTime = "";

    @SerializedName("librivox_id")
    public String librivoxId = "";

    public List<String> subjects = null;
    public List<AudioBookGson.Image> images = null;
    public AudioBookGson.Author author = null;

    public String description = "";

    @SerializedName("book_id")
    public String bookId = null;

    public AudioBookGson.Author getAuthor() {
        // May return null; unlike AudioBookGson.getAuthor, no empty Author is substituted.
        return author;
    }

    public String getBookId() {
        return bookId;
    }

    public String getDescription() {
        return description;
    }

    public List<AudioBookGson.Image> getImages() {
        return images;
    }

    public String getLibrivoxId() {
        return librivoxId;
    }

    public List<String> getSubjects() {
        return subjects;
    }

    public String getTitle() {
        return title;
    }

    public String getTotalTime() {
        return totalTime;
    }

    public void setAuthor(AudioBookGson.Author author) {
        this.author = author;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImages(List<AudioBookGson.Image> images) {
        this.images = images;
    }

    public void setLibrivoxId(String librivoxId) {
        this.librivoxId = librivoxId;
    }

    public void setSubjects(List<String> subjects) {
        this.subjects = subjects;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTotalTime(String totalTime) {
        this.totalTime = totalTime;
    }
}
