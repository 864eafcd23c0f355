/*
 * Mutable record linking a downloaded track to its book; in AudioBooksTest the trackId has the
 * form bookId_position, for example "1100_1", and findAudioTrack looks it up.
 */
package com.ebooks.reader.data.db;

/**
 * A downloaded audiobook track: one row of AUDIO_TRACK (see AudioTrackDao).
 */
public class AudioTrack {

    public Long id;
    public String audioBookId;
    public String trackId;
    public Long downloadId;

    public AudioTrack() {
    }

    public AudioTrack(Long id, String audioBookId, String trackId, Long downloadId) {
        this.id = id;
        this.audioBookId = audioBookId;
        this.trackId = trackId;
        this.downloadId = downloadId;
    }

    public String getTrackId() {
        return trackId;
    }
}
