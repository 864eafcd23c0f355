package app.audio.events;

import com.torrirel.download.free.ebooks.reader.gson.AudioBookGson;

/**
 * Posted by DownloadStatusReceiver when a track download ends: the updated book, and on success
 * the message and the track's position; after a failure message is null and position -1.
 */
public class AudioTrackEvent {
    public AudioBookGson book;
    public String message;
    public int position = -1;
    public AudioTrackEvent(AudioBookGson book) {
        this.book = book;
    }
    public AudioTrackEvent(AudioBookGson book, String message, int position) {
        this.book = book;
        this.message = message;
        this.position = position;
    }
}
