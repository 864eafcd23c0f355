/*
 * Runs the full path from the library's saved-books tab to the reader and back. LibraryActivity is
 * started, the test waits for its first-start import and migration to finish, then saves a row for
 * a generated 60-paragraph EPUB, reloads the tab and taps that row. The started intent opens
 * FBReader, a tap on the text turns to page 2, and closing through the menu must write page times
 * 100 over the page count into the row's readProgress. findText and find locate the tapped text
 * view and the row's list entry.
 */
package org.geometerplus.android.fbreader;

import static com.torrirel.download.free.ebooks.reader.Await.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.audio.details.LibraryDownloadsFragment;
import app.db.AppUtils;

import com.ebooks.reader.data.db.SavedBook;
import com.torrirel.download.free.ebooks.reader.TorrirelApplication;
import com.torrirel.download.free.ebooks.reader.activities.LibraryActivity;

import java.util.Date;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.text.view.ZLTextView;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/** Opening a saved book from the library's saved-books tab and closing it saves the progress in its row. */
@RunWith(RobolectricTestRunner.class)
public class ReadProgressTest {
    @Rule
    public final TemporaryFolder dir = new TemporaryFolder();

    /**
     * Depth-first search returning the first TextView whose text contains the given text, checking
     * a view before its children; null if none, which makes the later performClick throw.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            final TextView found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void closingASavedBookWritesItsProgressIntoItsRow() throws Exception {
        // Storage is marked mounted and write permission granted before LibraryActivity is built,
        // so its start-up work sees both.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        final TorrirelApplication app = (TorrirelApplication) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final ActivityController<LibraryActivity> library = Robolectric.buildActivity(LibraryActivity.class).setup();
        try {
            // Fragment 0 of the pager is the saved-books tab.
            final LibraryDownloadsFragment downloads =
                    (LibraryDownloadsFragment) library.get().pagerAdapter.fragments.get(0);
            // The tab's first-start scan and copy of the bundled books are done.
            await(() -> !downloads.importing && !app.getSharedPreferences("migrateDataPrefs", 0)
                    .getBoolean("migrateOldBooksData", true));
            // Sixty paragraphs make the book span several pages, which the Total > 2 check relies
            // on.
            final SavedBook row = new SavedBook(null, "Progress Book", Uri.fromFile(TestEpub.write(dir.getRoot(), "p.epub",
                    "Progress Book", "Ann Author", 60, null)).toString(), new Date(), "Ann Author", null,
                    null, null, "90001", false, "Gutenberg", 0);
            // row.id is read after this save, so the save is expected to give the row its database
            // id.
            AppUtils.saveSavedBook(app, row);
            downloads.reloadBooks();
            // The reload is waited on until find returns the row and indexOf gives its position in
            // the tab's list.
            await(() -> downloads.books.indexOf(find(downloads, row.id)) >= 0);

            downloads.onItemClick(downloads.books.indexOf(find(downloads, row.id)));
            final Intent intent = shadowOf(app).getNextStartedActivity();
            // Opening stamps lastReadDate on the row, which also shows the click was handled
            // before the reader is built.
            await(() -> AppUtils.loadSavedBook(app, row.id).lastReadDate != null);
            final FBReader reader = Robolectric.buildActivity(FBReader.class, intent).setup().get();
            assertEquals("Progress Book", reader.getSupportActionBar().getTitle());
            assertEquals("Ann Author", reader.getSupportActionBar().getSubtitle().toString());
            final View decor = reader.getWindow().getDecorView();
            // Tapping the first paragraph turns one page, so the position goes from page 1 to page
            // 2.
            findText(decor, "Paragraph 1 of the first chapter").performClick();
            final ZLTextView.PagePosition position = FBReaderApp.Instance().getTextView().pagePosition();
            assertEquals(2, position.Current);
            assertTrue(position.Total > 2);

            // Menu id 8 is expected to close the reader and save progress.
            shadowOf(reader).clickMenuItem(8);
            assertTrue(reader.isFinishing());
            // Progress is a whole percent by integer division: with Total 7, 2 * 100 / 7 = 28.
            assertEquals(Integer.valueOf(2 * 100 / position.Total), AppUtils.loadSavedBook(app, row.id).readProgress);
        } finally {
            // Tearing the library down even on failure keeps its work from running into other
            // tests.
            library.pause().stop().destroy();
        }
    }

    /**
     * Linear search of the tab's list by database id; null when absent, and id must not be null
     * since equals is called on it.
     */
    private static SavedBook find(LibraryDownloadsFragment downloads, Long id) {
        for (SavedBook book : downloads.books) {
            if (id.equals(book.id)) {
                return book;
            }
        }
        return null;
    }
}
