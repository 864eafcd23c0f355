package app.audio.events;

/**
 * Posted by FileDownloader when a book download ends: the book's id, and whether the file was
 * saved (false after an error or an empty file).
 */
public class BookDownloadEndedEvent {
    public String bookId;
    public boolean success;

    public BookDownloadEndedEvent(String bookId, boolean success){
        this.bookId = bookId;
        this.success = success;
    }
}
