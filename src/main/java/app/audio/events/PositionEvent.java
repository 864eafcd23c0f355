/*
 * Bundles a book id with an integer position and a started flag.
 */
package app.audio.events;

public class PositionEvent {
    public int position;
    public String bookId;
    public boolean started;

    public PositionEvent(int position, String bookId, boolean started) {
        this.position = position;
        this.bookId = bookId;
        this.started = started;
    }
}
