/*
 * Builds the home screen from a chosen intent and checks what each tap, back press or link starts.
 * Started intents are read back through the application's shadow after the main looper has run.
 * Saved books, local files and audiobooks are stored through AppUtils before the screen is built,
 * so the continue cards have rows to show. The update-prompt tests write the server version and
 * the forced flag to preferences before each build.
 */
package com.torrirel.download.free.ebooks.reader.activities;

import static com.torrirel.download.free.ebooks.reader.Await.await;
import static com.torrirel.download.free.ebooks.reader.Await.storedReadDate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import app.db.AppUtils;

import com.ebooks.reader.data.db.AudioBook;
import com.ebooks.reader.data.db.SavedBook;
import com.ebooks.reader.data.db.LocalFile;
import com.torrirel.download.free.ebooks.reader.R;

import java.io.File;
import java.util.Date;

import org.geometerplus.android.fbreader.FBReader;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Home: continue cards, buttons and menu, back twice, deep links and the update prompt.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * Activities started by the screen are recorded on this application's shadow, which is where
     * next() reads them.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * setup takes the activity through create, start and resume and makes it visible, so its views
     * are inflated and clickable when returned.
     */
    private HomeActivity home(Intent intent) {
        return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
    }

    /**
     * Idles first so work that a click posts has run. It then takes one recorded intent, or
     * returns null when nothing was started.
     */
    private Intent next() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * The book is not saved yet and starts with zero progress and the current time as its last
     * read date; callers change the date or path before saving.
     */
    private static SavedBook savedBook(String bookId, String filePath) {
        SavedBook book = new SavedBook();
        book.bookId = bookId;
        book.title = "Emma";
        book.author = "Jane Austen";
        book.filePath = filePath;
        book.readProgress = 0;
        book.lastReadDate = new Date();
        return book;
    }


    @Test
    public void cardsOpenTheirTarget() throws Exception {
        File epub = File.createTempFile("emma", ".epub");
        SavedBook book = savedBook("b1", epub.toURI().toString());
        // A read date one second after the epoch is old enough that the awaits below can tell when
        // opening has written a newer one.
        book.lastReadDate = new Date(1000);
        AppUtils.saveSavedBook(app, book);
        LocalFile local = new LocalFile();
        local.pathUri = epub.getPath();
        local.title = "Notes";
        local.readProgress = 0;
        local.lastReadDate = new Date(1000);
        AppUtils.saveLocalFile(app, local);
        AudioBook audio = new AudioBook();
        audio.audioBookId = "a7";
        audio.title = "Dracula";
        audio.lastListenDate = new Date();
        AppUtils.saveAudioBook(app, audio);

        HomeActivity home = home(new Intent(app, HomeActivity.class));
        assertEquals(View.VISIBLE, home.lastReadCard.getVisibility());
        assertEquals(View.VISIBLE, home.localFileCard.getVisibility());
        assertEquals(View.VISIBLE, home.lastListenCard.getVisibility());

        home.findViewById(R.id.row_last_read_book).performClick();
        Intent reader = next();
        assertEquals(FBReader.class.getName(), reader.getComponent().getClassName());
        // A saved book opens with file_type 1 and a local file with 2, and book_db_id carries the
        // database id the save assigned.
        assertEquals(1, reader.getIntExtra("file_type", 0));
        assertEquals((long) book.id, reader.getLongExtra("book_db_id", 0));
        // Opening writes a read date later than 1000 ms; waiting for it keeps that write from
        // landing after the file is deleted below.
        await(() -> storedReadDate("SAVED_BOOK", book.id) > 1000);

        home.findViewById(R.id.row_last_read_local_file).performClick();
        reader = next();
        assertEquals(FBReader.class.getName(), reader.getComponent().getClassName());
        assertEquals(2, reader.getIntExtra("file_type", 0));
        // Opening saves the read date on a thread of its own: wait for it before the files go.
        await(() -> storedReadDate("LOCAL_FILE", local.id) > 1000);

        home.findViewById(R.id.row_last_listen_book).performClick();
        Intent details = next();
        assertEquals(ContainerActivity.class.getName(), details.getComponent().getClassName());
        // fragment_type 4 opens audiobook details and 0 opens book details; book_id carries the id
        // in both.
        assertEquals(4, details.getIntExtra("fragment_type", -1));
        assertEquals("a7", details.getStringExtra("book_id"));

        // The files are gone: the saved book opens its details, the local file's row goes.
        assertTrue(epub.delete());
        // With its file gone, the saved-book card opens the book's details instead of the reader
        // and clears the stored file path.
        home.findViewById(R.id.row_last_read_book).performClick();
        details = next();
        assertEquals(0, details.getIntExtra("fragment_type", -1));
        assertEquals("b1", details.getStringExtra("book_id"));
        assertNull(AppUtils.loadSavedBook(app, book.id).filePath);

        // With its file gone, the local file starts nothing and its record is deleted.
        home.findViewById(R.id.row_last_read_local_file).performClick();
        assertNull(next());
        assertNull(AppUtils.loadLocalFile(app, local.id));
    }

    @Test
    public void buttonsAndMenuOpenTheirScreens() {
        HomeActivity home = home(new Intent(app, HomeActivity.class));
        home.findViewById(R.id.button_goto_free_classics).performClick();
        assertEquals(FreeClassicsActivity.class.getName(), next().getComponent().getClassName());
        home.findViewById(R.id.button_goto_audio_books).performClick();
        assertEquals(AudioBooksActivity.class.getName(), next().getComponent().getClassName());

        // Each view's position in this array is the current_tab the library must receive: books 0,
        // audiobooks 1, local files 2.
        int[] tabs = {R.id.goto_books_library_card_view, R.id.goto_audio_books_library_card_view,
                R.id.button_goto_local_files_library};
        for (int tab = 0; tab < tabs.length; tab++) {
            home.findViewById(tabs[tab]).performClick();
            Intent library = next();
            assertEquals(LibraryActivity.class.getName(), library.getComponent().getClassName());
            assertEquals(tab, library.getIntExtra("current_tab", -1));
        }

        assertTrue(shadowOf(home).clickMenuItem(R.id.action_settings));
        assertEquals(SettingsActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(shadowOf(home).clickMenuItem(R.id.action_library));
        assertEquals(LibraryActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void backTwiceLeaves() {
        HomeActivity home = home(new Intent(app, HomeActivity.class));
        // The first back press only keeps the screen open; the second one finishes it.
        home.onBackPressed();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void deepLinksOpenDetails() {
        // The last path segment of a VIEW link becomes book_id. The free-books path opens book
        // details (type 0), and the free-audio-books path opens audiobook details (type 4).
        home(new Intent(Intent.ACTION_VIEW, Uri.parse("https://books-site.example/free-books/123")));
        Intent details = next();
        assertEquals(ContainerActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(0, details.getIntExtra("fragment_type", -1));
        assertEquals("123", details.getStringExtra("book_id"));

        home(new Intent(Intent.ACTION_VIEW, Uri.parse("https://books-site.example/free-audio-books/77")));
        details = next();
        assertEquals(4, details.getIntExtra("fragment_type", -1));
        assertEquals("77", details.getStringExtra("book_id"));

        // The player notification's action
        Intent open = new Intent(app, HomeActivity.class).setAction("action_open")
                .putExtra("book_id", "77").putExtra("track_no", 3);
        // The open action forwards track_no as well, so the details screen gets the track as the
        // notification sent it.
        home(open);
        details = next();
        assertEquals(4, details.getIntExtra("fragment_type", -1));
        assertEquals("77", details.getStringExtra("book_id"));
        assertEquals(3, details.getIntExtra("track_no", -1));
    }

    /**
     * commit writes both preferences synchronously before the screen is built. The dialog found
     * under its tag is returned, or null when no prompt was shown.
     */
    private DialogFragment updatePrompt(int serverVersion, boolean forced) {
        app.getSharedPreferences("pushPrefs", Context.MODE_PRIVATE).edit()
                .putInt("current_version", serverVersion).commit();
        app.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit()
                .putBoolean("force_update", forced).commit();
        HomeActivity home = home(new Intent(app, HomeActivity.class));
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) home.getFragmentManager().findFragmentByTag("updateAppFragment");
    }

    @Test
    public void updatePromptForcedOrNot() {
        // A prompt that is not forced can be cancelled and offers Later, and Update starts a VIEW
        // of the store page for this package.
        DialogFragment prompt = updatePrompt(99, false);
        assertTrue(prompt.isCancelable());
        assertEquals(View.VISIBLE, prompt.getView().findViewById(R.id.button_later).getVisibility());
        prompt.getView().findViewById(R.id.button_update).performClick();
        Intent store = next();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());

        // A forced prompt cannot be cancelled and hides Later.
        prompt = updatePrompt(99, true);
        assertFalse(prompt.isCancelable());
        assertEquals(View.GONE, prompt.getView().findViewById(R.id.button_later).getVisibility());
    }

    @Test
    public void updatePromptOnlyForNewerVersion() {
        // A server version equal to the installed code shows no prompt; one version above it shows
        // one.
        int installed = com.torrirel.download.free.ebooks.reader.utils.PreferenceUtils.getCurrentVersionCode(app);
        assertNull(updatePrompt(installed, false));
        assertNotNull(updatePrompt(installed + 1, false));
    }
}
