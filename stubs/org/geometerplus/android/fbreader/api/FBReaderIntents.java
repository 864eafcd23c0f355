// Stand-in for the FBReader engine's intent extras naming a book and a bookmark.
package org.geometerplus.android.fbreader.api;

import android.content.Intent;

import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.book.Bookmark;

public class FBReaderIntents {
    public static final String BOOK_KEY = "fbreader.book";
    public static final String BOOKMARK_PAGE_KEY = "fbreader.bookmark.page";
    public static final String BOOKMARK_TEXT_KEY = "fbreader.bookmark.text";

    /** The book travels as its file path. */
    public static void putBookExtra(Intent intent, Book book) {
        intent.putExtra(BOOK_KEY, book == null ? null : book.File.getPath());
    }

    public static void putBookmarkExtra(Intent intent, Bookmark bookmark) {
        intent.putExtra(BOOKMARK_PAGE_KEY, bookmark.Page);
        intent.putExtra(BOOKMARK_TEXT_KEY, bookmark.Text);
    }
}
