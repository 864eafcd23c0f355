// Stand-in for the FBReader engine's book information screen: title, authors and file.
package org.geometerplus.android.fbreader.library;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import org.geometerplus.android.fbreader.api.FBReaderIntents;
import org.geometerplus.fbreader.book.Author;
import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.bookmodel.BookReadingException;
import org.geometerplus.fbreader.formats.PluginCollection;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;

/**
 * Shows only the title, authors and file path as plain text, while FBReader's book information
 * screen also shows the cover, series, tags and annotation.
 */
public class BookInfoActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final TextView view = new TextView(this);
        final int padding = (int) (16 * getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        final ZLFile file = ZLFile.createFileByPath(getIntent().getStringExtra(FBReaderIntents.BOOK_KEY));
        final StringBuilder text = new StringBuilder();
        try {
            final Book book = Book.createBook(file, PluginCollection.Instance().getPlugin(file));
            text.append(book.getTitle()).append('\n');
            for (Author author : book.authors()) {
                text.append(author.DisplayName).append('\n');
            }
        } catch (BookReadingException e) {
            // only the file is shown
        }
        if (file != null) {
            text.append('\n').append(file.getPath());
        }
        view.setText(text);
        setContentView(view);
    }
}
