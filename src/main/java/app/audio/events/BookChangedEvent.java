/*
 * Carries an updated audiobook, which the details fragment adopts when the ids match.
 */
package app.audio.events;

import com.torrirel.download.free.ebooks.reader.gson.AudioBookGson;

public class BookChangedEvent {
    public AudioBookGson book;

    public BookChangedEvent(AudioBookGson book) {
        this.book = book;
    }
}
