package org.geometerplus.android.fbreader.events;

/**
 * Posted when the reader closes: the file_type and book_db_id the reader was opened with and the
 * read progress in percent.
 */
public class ReadProgressEvent {
    private final int fileType;
    private final long bookId;
    private final int readProgress;

    public ReadProgressEvent(int fileType, long bookId, int readProgress) {
        this.fileType = fileType;
        this.bookId = bookId;
        this.readProgress = readProgress;
    }

    public int getFileType() {
        return fileType;
    }

    public long getBookId() {
        return bookId;
    }

    public int getReadProgress() {
        return readProgress;
    }
}
