package app.audio.events;

import com.ebooks.reader.data.db.SavedBook;

/**
 * Posted by DownloadStatusReceiver when a book download ends: the saved book and
 * DownloadManager.STATUS_SUCCESSFUL, or a null book and the error code.
 */
public class DownloadStatusEvent {
    public SavedBook book;
    public int status;
    public DownloadStatusEvent(SavedBook book, int status) {
        this.book = book;
        this.status = status;
    }
}
