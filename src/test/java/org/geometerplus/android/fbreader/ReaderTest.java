/*
 * Opens generated EPUBs in FBReader under Robolectric and checks the reader's dialogs, its EPUB
 * import and its read-progress events. Events is registered on the default EventBus before every
 * test and unregistered after, so each test sees only the ReadProgressEvent posts made during it.
 * open starts the reader with a plain VIEW intent carrying only the file Uri, and png makes a
 * blank image to use as a cover. Two tests check that no progress is posted, one for an unreadable
 * file and one for a reader opened with no extras.
 */
package org.geometerplus.android.fbreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;

import app.download.util.CoverImageTask;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.geometerplus.android.fbreader.events.ReadProgressEvent;
import org.geometerplus.android.fbreader.util.AndroidImageSynchronizer;
import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.book.BookUtil;
import org.geometerplus.fbreader.bookmodel.BookReadingException;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.formats.PluginCollection;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.core.image.ZLImage;
import org.geometerplus.zlibrary.core.image.ZLImageProxy;
import org.geometerplus.zlibrary.core.library.ZLibrary;
import org.geometerplus.zlibrary.ui.android.R;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest {
    @Rule
    public final TemporaryFolder dir = new TemporaryFolder();

    public static class Events {
        /**
         * Collects every event posted while registered, in posting order.
         */
        final List<ReadProgressEvent> posted = new ArrayList<>();

        /**
         * EventBus finds this method by the annotation and calls it only if it is public.
         */
        @Subscribe
        public void on(ReadProgressEvent event) {
            posted.add(event);
        }
    }

    private final Events events = new Events();

    @Before
    public void register() {
        EventBus.getDefault().register(events);
    }

    @After
    public void unregister() {
        // The default EventBus is process-wide; without unregistering, this Events would keep
        // receiving later tests' posts.
        EventBus.getDefault().unregister(events);
    }

    /**
     * No file_type or book_db_id extras are set, unlike the unreadable-file test.
     */
    private FBReader open(File book) {
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), FBReader.class)
                .setAction(Intent.ACTION_VIEW).setData(Uri.fromFile(book));
        return Robolectric.buildActivity(FBReader.class, intent).setup().get();
    }

    private static byte[] png(int width, int height) throws Exception {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The pixels are left at their initial black; ImageIO encodes the image as PNG bytes.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    @Test
    public void fontSizeDialogButtonsChangeTheFontSizeOption() throws Exception {
        final FBReader reader = open(TestEpub.write(dir.getRoot(), "a.epub", "Title", "Author", 3, null));
        // Menu item 1 opens the font-size dialog, which shows once the looper runs.
        shadowOf(reader).clickMenuItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        final int size = FBReaderApp.Instance().ViewOptions.FontSize.getValue();
        dialog.findViewById(R.id.torrirel_reader_increase_font_btn).performClick();
        // Each button step is 2: one increase gives size + 2, then two decreases give size + 2 - 4
        // = size - 2.
        assertEquals(size + 2, FBReaderApp.Instance().ViewOptions.FontSize.getValue());
        dialog.findViewById(R.id.torrirel_reader_decrease_font_btn).performClick();
        dialog.findViewById(R.id.torrirel_reader_decrease_font_btn).performClick();
        assertEquals(size - 2, FBReaderApp.Instance().ViewOptions.FontSize.getValue());
    }

    @Test
    public void orientationChoiceSetsTheOrientationOption() throws Exception {
        final FBReader reader = open(TestEpub.write(dir.getRoot(), "a.epub", "Title", "Author", 3, null));
        // Menu item 3 opens the orientation choice.
        shadowOf(reader).clickMenuItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 2 is the third choice, expected to be landscape; the positive button then applies
        // it.
        shadowOf(dialog).clickOnItem(2);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("landscape", ZLibrary.Instance().getOrientationOption().getValue());
        // The stored option also drives the activity's requested orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, reader.getRequestedOrientation());
    }

    @Test
    public void importReadsTitleAuthorAndCoverFromAnEpub() throws Exception {
        final File epub = TestEpub.write(dir.getRoot(), "import.epub", "Imported Title", "Jane Writer", 3, png(400, 600));
        final ZLFile file = ZLFile.createFileByPath(epub.getPath());
        // The plugin is chosen for the file, then Book reads title and author from the OPF
        // metadata TestEpub writes.
        final Book book = Book.createBook(file, PluginCollection.Instance().getPlugin(file));
        assertEquals("Imported Title", book.getTitle());
        assertEquals("Jane Writer", book.authors().get(0).DisplayName);
        final ZLImage cover = BookUtil.getCover(file);
        // Cover loading runs through CoverImageTask, which writes cover.jpg into the temporary
        // folder; a non-empty file shows the 400 by 600 PNG was read and saved.
        new AndroidImageSynchronizer(null).startImageLoading((ZLImageProxy) cover,
                new CoverImageTask(cover, dir.getRoot().getPath(), "cover.jpg"));
        assertTrue(new File(dir.getRoot(), "cover.jpg").length() > 0);
    }

    @Test
    public void unreadableFileThrowsAndTheReaderPostsNoProgress() throws Exception {
        final File broken = dir.newFile("broken.epub");
        // Plain text, not an EPUB archive, so reading it must fail.
        Files.write(broken.toPath(), "not a book".getBytes());
        final ZLFile file = ZLFile.createFileByPath(broken.getPath());
        try {
            Book.createBook(file, PluginCollection.Instance().getPlugin(file));
            fail();
        } catch (BookReadingException expected) {
            // the import callers skip such a file
        }
        // Cover lookup on the same file returns null instead of throwing.
        assertNull(BookUtil.getCover(file));

        // Unlike open, this intent carries file_type and book_db_id extras; with no model loaded,
        // backing out must still post nothing.
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), FBReader.class)
                .setData(Uri.fromFile(broken)).putExtra("file_type", 1).putExtra("book_db_id", 5L);
        final FBReader reader = Robolectric.buildActivity(FBReader.class, intent).setup().get();
        assertNull(FBReaderApp.Instance().Model);
        reader.onBackPressed();
        assertTrue(reader.isFinishing());
        assertTrue(events.posted.isEmpty());
    }

    @Test
    public void readerOpenedWithoutExtrasPostsNoProgress() throws Exception {
        // A valid book opened without the extras, so closing it posts no progress.
        final FBReader reader = open(TestEpub.write(dir.getRoot(), "a.epub", "Plain Title", "Author", 3, null));
        assertEquals("Plain Title", reader.getSupportActionBar().getTitle());
        reader.onBackPressed();
        assertTrue(reader.isFinishing());
        assertTrue(events.posted.isEmpty());
    }
}
