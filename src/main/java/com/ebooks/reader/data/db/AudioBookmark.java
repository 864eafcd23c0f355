/*
 * Mutable record for one saved position in an audiobook. The fields are public and boxed, so each
 * may be null, and the constructor copies every value as given.
 */
package com.ebooks.reader.data.db;

/**
 * A position in an audiobook track: one row of AUDIO_BOOKMARK (see AudioBookmarkDao).
 */
public class AudioBookmark {

    public Long id;
    public String trackId;
    public Integer trackNo;
    public String audioBookId;
    public Long time;
    public String bookmarkText;

    public AudioBookmark() {
    }

    public AudioBookmark(Long id, String trackId, Integer trackNo, String audioBookId, Long time,
                         String bookmarkText) {
        this.id = id;
        this.trackId = trackId;
        this.trackNo = trackNo;
        this.audioBookId = audioBookId;
        this.time = time;
        this.bookmarkText = bookmarkText;
    }

    public Long getId() {
        return id;
    }
}
