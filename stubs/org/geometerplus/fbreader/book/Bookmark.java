// Stand-in for the FBReader engine's bookmark: a page of a book and the words it starts with.
package org.geometerplus.fbreader.book;

public class Bookmark {
    public final String BookTitle;
    public final int Page;
    public final String Text;

    public Bookmark(String bookTitle, int page, String text) {
        BookTitle = bookTitle;
        Page = page;
        Text = text;
    }
}
