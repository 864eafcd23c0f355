// Stand-in for the FBReader engine's loaded book: the book and its plain text.
package org.geometerplus.fbreader.bookmodel;

import org.geometerplus.fbreader.book.Book;

public class BookModel {
    public final Book Book;
    public final String Text;

    public BookModel(Book book, String text) {
        Book = book;
        Text = text;
    }
}
