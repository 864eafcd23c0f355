// Stand-in for the FBReader engine's book: a file with the title and authors read from it.
package org.geometerplus.fbreader.book;

import java.util.ArrayList;
import java.util.List;

import org.geometerplus.fbreader.bookmodel.BookReadingException;
import org.geometerplus.fbreader.formats.FormatPlugin;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;

public class Book {
    public final ZLFile File;
    private String title;
    private final List<Author> authors = new ArrayList<>();

    public Book(String title, ZLFile file) {
        this.title = title;
        File = file;
    }

    /** Reads the book's metadata; a file the plugin cannot read throws BookReadingException. */
    public static Book createBook(ZLFile file, FormatPlugin plugin) throws BookReadingException {
        if (file == null || plugin == null) {
            throw new BookReadingException("Unsupported book file: " + (file == null ? null : file.getPath()));
        }
        final Book book = new Book(null, file);
        plugin.readMetainfo(book);
        return book;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<Author> authors() {
        return authors;
    }

    public void addAuthor(String name) {
        authors.add(new Author(name));
    }
}
