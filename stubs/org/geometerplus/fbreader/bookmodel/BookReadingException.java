// Stand-in for the FBReader engine's error for a file that is not a readable book.
package org.geometerplus.fbreader.bookmodel;

public class BookReadingException extends Exception {
    public BookReadingException(String message) {
        super(message);
    }

    public BookReadingException(String message, Throwable cause) {
        super(message, cause);
    }
}
