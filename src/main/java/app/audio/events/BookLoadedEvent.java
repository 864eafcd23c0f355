/*
 * Names a loaded audiobook by id; the details fragment rereads that id from local storage.
 */
package app.audio.events;

import com.torrirel.download.free.ebooks.reader.gson.AudioBookGson;

public class BookLoadedEvent {
    public String bookId;
    public AudioBookGson book;

    public BookLoadedEvent(String bookId, AudioBookGson book) {
        this.bookId = bookId;
        this.book = book;
    }
}
