/*
 * Exercises the library screen's three tabs and the local-file import screen under Robolectric,
 * working directly on the app's DaoSession and on files in shadow external storage. Each test
 * starts LibraryActivity through library(), which waits until the bundled books are in. It then
 * reaches a tab by its position in the pager adapter. Rows and files are either seeded by hand or
 * found by the app's own scan and import. Taps are checked through started intents, popup-menu
 * listeners and dialog buttons. Tests touching audiobooks point BACKEND_URL at a CatalogServer and
 * stop it in finally.
 */
package app.audio.details;

import static com.torrirel.download.free.ebooks.reader.Await.await;
import static com.torrirel.download.free.ebooks.reader.Await.storedReadDate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.db.AppConfig;
import app.db.AppUtils;
import app.download.util.SortPreferences;
import app.ui.adapter.SavedAudioBookAdapter;
import app.ui.menu.BookMenuListener;

import catalog.CatalogServer;

import com.ebooks.reader.data.db.AudioBook;
import com.ebooks.reader.data.db.SavedBook;
import com.ebooks.reader.data.db.LocalFile;
import com.ebooks.reader.data.db.DaoSession;
import com.torrirel.download.free.ebooks.reader.R;
import com.torrirel.download.free.ebooks.reader.TorrirelApplication;
import com.torrirel.download.free.ebooks.reader.activities.ContainerActivity;
import com.torrirel.download.free.ebooks.reader.activities.ImportLocalFilesActivity;
import com.torrirel.download.free.ebooks.reader.activities.LibraryActivity;
import com.torrirel.download.free.ebooks.reader.activities.ReminderActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.android.fbreader.events.ReadProgressEvent;
import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

/**
 * The library screen's three tabs (saved books, audiobooks, local files) and the import screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    /**
     * The application under test; db is its DaoSession, used to seed and inspect the tables the
     * screens read.
     */
    private TorrirelApplication app;
    private DaoSession db;

    /**
     * Mounts external storage and grants write permission before any activity starts, so the
     * library's scans and copies run without a permission prompt.
     */
    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = (TorrirelApplication) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        db = app.getDaoSession();
    }

    /**
     * Builds and fully starts a LibraryActivity, then waits until the downloads tab has finished
     * importing and holds at least two books. Callers count rows and files only after this
     * returns.
     */
    private LibraryActivity library() throws InterruptedException {
        LibraryActivity activity = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        final LibraryDownloadsFragment downloads = downloads(activity);
        // The bundled books are copied on each fresh start.
        await(() -> !downloads.importing && downloads.books.size() >= 2);
        return activity;
    }

    /**
     * Tabs are fetched by pager position: 0 downloads, 1 audiobooks, 2 local files; each cast
     * assumes that order.
     */
    private static LibraryDownloadsFragment downloads(LibraryActivity activity) {
        return (LibraryDownloadsFragment) activity.pagerAdapter.fragments.get(0);
    }

    private static AudioLibraryFragment audio(LibraryActivity activity) {
        return (AudioLibraryFragment) activity.pagerAdapter.fragments.get(1);
    }

    private static LocalFilesFragment localFiles(LibraryActivity activity) {
        return (LocalFilesFragment) activity.pagerAdapter.fragments.get(2);
    }

    /**
     * Takes the next intent recorded by the shadow application and removes it from the queue, so
     * each call sees the following one; null when none is left.
     */
    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * The dialog shown most recently; choose and confirm act on it.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Clicks list item number item by getting its row view from the list's adapter. It then idles
     * the main looper so work posted by the click runs before the caller checks.
     */
    private static void choose(int item) {
        ListView list = dialog().getListView();
        list.performItemClick(list.getAdapter().getView(item, null, list), item, item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Presses the positive button, then runs whatever the press posted to the main looper.
     */
    private static void confirm() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Copies an asset into a file, making parent folders first. read returns -1 at end of stream,
     * so the > 0 test ends the loop.
     */
    private void copyAsset(String asset, File to) throws IOException {
        to.getParentFile().mkdirs();
        try (InputStream in = app.getAssets().open(asset); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
    }

    /** An EPUB with a title, an author and a cover image, as the importer reads them. */
    private void writeEpub(File to, String title, String author) throws IOException {
        to.getParentFile().mkdirs();
        // container.xml points at content.opf. Its metadata names the title, the creator and a
        // cover item cover.jpg, whose bytes are copied from a bundled JPEG asset.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(to))) {
            zip.putNextEntry(new ZipEntry("META-INF/container.xml"));
            zip.write(("<container xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles>"
                    + "<rootfile full-path=\"content.opf\"/></rootfiles></container>").getBytes());
            zip.putNextEntry(new ZipEntry("content.opf"));
            zip.write(("<package xmlns=\"http://www.idpf.org/2007/opf\"><metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\">"
                    + "<dc:title>" + title + "</dc:title><dc:creator>" + author + "</dc:creator>"
                    + "<meta name=\"cover\" content=\"cover\"/></metadata><manifest>"
                    + "<item id=\"cover\" href=\"cover.jpg\" media-type=\"image/jpeg\"/></manifest></package>").getBytes());
            zip.putNextEntry(new ZipEntry("cover.jpg"));
            try (InputStream in = app.getAssets().open("ebooks/1952.jpg")) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    zip.write(buffer, 0, n);
                }
            }
        }
    }

    /**
     * Turns a stored file URI string into a File by its path part.
     */
    private static File file(String uri) {
        return new File(Uri.parse(uri).getPath());
    }

    @Test
    public void threeTabsAndASortMenuForEach() throws Exception {
        LibraryActivity activity = library();
        assertEquals(3, activity.pagerAdapter.getCount());
        assertTrue(activity.pagerAdapter.getItem(0) instanceof LibraryDownloadsFragment);
        assertTrue(audio(activity) != null && localFiles(activity) != null);

        String[][] options = {
                activity.getResources().getStringArray(R.array.menu_fragment_downloads_sort_by),
                activity.getResources().getStringArray(R.array.menu_fragment_audio_library_sort_by),
                activity.getResources().getStringArray(R.array.menu_fragment_local_files_sort_by)};
        // For each tab in turn, the sort item opens a list dialog whose rows must match that tab's
        // own string array in count and first entry.
        for (int tab = 0; tab < 3; tab++) {
            activity.viewPager.setCurrentItem(tab);
            activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_sort));
            assertEquals(options[tab].length, dialog().getListView().getCount());
            assertEquals(options[tab][0], dialog().getListView().getAdapter().getItem(0));
            dialog().dismiss();
        }

        // The reminder item leads to ReminderActivity.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_reminder));
        assertEquals(ReminderActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void bundledBooksAreCopiedOnceThenOpenedAndDeleted() throws Exception {
        library();
        LibraryActivity activity = library();
        LibraryDownloadsFragment downloads = downloads(activity);
        // Two fresh starts, each copying the assets, still give one row a book.
        assertEquals(2, db.savedBookDao.count());
        // Book 1342 is looked up by catalog id, not by position.
        SavedBook pride = saved(downloads.books, "1342");
        assertEquals("Pride and Prejudice", pride.title);
        assertEquals("Jane Austen", pride.author);
        assertTrue(file(pride.filePath).length() > 0);
        assertTrue(file(pride.imagePath).length() > 0);

        // onItemClick takes a position in books, so indexOf gives the row for this book.
        downloads.onItemClick(downloads.books.indexOf(pride));
        Intent open = nextStarted();
        assertEquals(FBReader.class.getName(), open.getComponent().getClassName());
        assertEquals(pride.filePath, open.getDataString());
        // file_type 1 goes with saved books; local files open with 2, as a later test checks.
        assertEquals(1, open.getIntExtra("file_type", -1));
        assertEquals((long) pride.id, open.getLongExtra("book_db_id", -1));
        // Opening the book stores a read date for its row in SAVED_BOOK.
        await(() -> storedReadDate("SAVED_BOOK", pride.id) > 0);
        // Closing the reader reports the progress back to the tab.
        EventBus.getDefault().post(new ReadProgressEvent(1, pride.id, 40));
        // The event carries file type 1, the row id and 40; 40 is what lands in readProgress.
        assertEquals(40, (int) AppUtils.loadSavedBook(app, pride.id).readProgress);

        // The menu listener is built directly for this book; its details item leads to
        // ContainerActivity with the book's catalog id.
        new BookMenuListener(activity, pride, downloads).onMenuItemClick(new RoboMenuItem(R.id.action_details));
        Intent details = nextStarted();
        assertEquals(ContainerActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("1342", details.getStringExtra("book_id"));

        new BookMenuListener(activity, pride, downloads).onMenuItemClick(new RoboMenuItem(R.id.action_delete));
        // After confirming, the row leaves the list at once. The file, cover and database row go
        // later, hence the wait.
        confirm();
        assertFalse(downloads.books.contains(pride));
        final File epub = file(pride.filePath);
        await(() -> !epub.exists() && db.savedBookDao.load(pride.id) == null);
        assertFalse(file(pride.imagePath).exists());
    }

    @Test
    public void theScanAddsEpubsFromTheBookFolders() throws Exception {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "shelfapp/books");
        // Only the .epub file is expected in the library: a real EPUB saved as notes.txt shows the
        // scan goes by extension. The file name 77 becomes the book id.
        copyAsset("ebooks/1952.epub", new File(folder, "77.epub"));
        copyAsset("ebooks/1342.epub", new File(folder, "notes.txt"));

        final LibraryDownloadsFragment downloads = downloads(library());
        // Two bundled books plus the one scanned file make three.
        await(() -> downloads.adapter.getNonAdCount() == 3);
        SavedBook scanned = saved(downloads.books, "77");
        assertEquals("The Yellow Wallpaper", scanned.title);
        assertEquals("Charlotte Perkins Gilman", scanned.author);
        assertEquals("Gutenberg", scanned.source);
        // The cover is written to a shelfapp/images folder and named by the book id.
        assertTrue(scanned.imagePath.endsWith("shelfapp/images/77.jpg"));
        // The flag is read with a default of true, so it must have been stored as false once the
        // scan ran.
        assertFalse(app.getSharedPreferences("migrateDataPrefs", 0).getBoolean("migrateOldBooksData", true));
    }

    @Test
    public void oldTrackFilesBecomeAnAudiobookThatOpensAndDeletes() throws Exception {
        CatalogServer server = new CatalogServer();
        // BACKEND_URL is set to the address start returns, so audiobook data for this test comes
        // from this server.
        AppConfig.BACKEND_URL = server.start(0);
        try {
            // An empty track named 47_1.mp3 in the audio_books folder. Once the library runs, it
            // becomes audiobook 47 with track id 47_1.
            File track = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                    "shelfapp/audio_books/47_1.mp3");
            track.getParentFile().mkdirs();
            new FileOutputStream(track).close();

            LibraryActivity activity = library();
            final AudioLibraryFragment audio = audio(activity);
            await(() -> audio.audioBooks.size() == 1);
            AudioBook book = audio.audioBooks.get(0);
            assertEquals("47", book.audioBookId);
            assertEquals("Pride and Prejudice", book.title);
            // The stored book JSON now refers to the track by its local file URI.
            assertTrue(book.bookJson.contains(Uri.fromFile(track).toString()));
            assertEquals("47_1", db.audioTrackDao.loadAll().get(0).trackId);

            SavedAudioBookAdapter adapter = audio.adapter;
            // A holder of view type 1 is created and bound to position 0 by hand, so clicks reach
            // the listeners the adapter attaches.
            RecyclerView.ViewHolder row = adapter.createViewHolder(audio.recyclerView, 1);
            adapter.bindViewHolder(row, 0);
            row.itemView.performClick();
            Intent details = nextStarted();
            // Type 4 with id 47, the same target as the details page's listen button.
            assertEquals(4, details.getIntExtra("fragment_type", -1));
            assertEquals("47", details.getStringExtra("book_id"));

            row.itemView.findViewById(R.id.button_overflow).performClick();
            shadowOf(ShadowPopupMenu.getLatestPopupMenu()).getOnMenuItemClickListener()
                    .onMenuItemClick(new RoboMenuItem(R.id.action_delete));
            confirm();
            assertTrue(audio.audioBooks.isEmpty());
            // The list empties at once; the track file and both tables are cleared later, hence
            // the wait.
            await(() -> !track.exists() && db.audioBookDao.count() == 0 && db.audioTrackDao.count() == 0);
        } finally {
            server.stop();
        }
    }

    @Test
    public void aSavedAudiobookWithoutItsDataDoesNotStopTheMigration() throws Exception {
        CatalogServer server = new CatalogServer();
        AppConfig.BACKEND_URL = server.start(0);
        try {
            // An audiobook row with an id and title but no book data, plus its own track file,
            // alongside the 47 track.
            AudioBook saved = new AudioBook();
            saved.audioBookId = "12";
            saved.title = "No data";
            db.audioBookDao.insert(saved);
            File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                    "shelfapp/audio_books");
            folder.mkdirs();
            new FileOutputStream(new File(folder, "12_1.mp3")).close();
            new FileOutputStream(new File(folder, "47_1.mp3")).close();

            final AudioLibraryFragment audio = audio(library());
            await(() -> audio.audioBooks.size() == 2);
            // Both audiobooks are listed, but only one track row is stored.
            assertEquals(1, db.audioTrackDao.count());
        } finally {
            server.stop();
        }
    }

    /**
     * Opens the importer on a folder and clicks each named file in the chooser list. It then
     * starts the import and returns once the activity has finished. Files are found by File
     * equality, so each name must be an entry the chooser listed.
     */
    private ImportLocalFilesActivity importFiles(File folder, String... names) throws Exception {
        ImportLocalFilesActivity activity = Robolectric.buildActivity(ImportLocalFilesActivity.class).setup().get();
        activity.onDirectoryOpened(folder.getPath());
        // Runs work posted by opening the directory before the chooser's list is read.
        shadowOf(Looper.getMainLooper()).idle();
        FileChooserFragment chooser = (FileChooserFragment)
                activity.getSupportFragmentManager().findFragmentById(R.id.container);
        for (String name : names) {
            int position = chooser.files.indexOf(new File(folder, name));
            ListView list = chooser.getListView();
            list.performItemClick(chooser.adapter.getView(position, null, list), position, position);
        }
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_import));
        // The import works off the main thread, so its dialog shows until the work is done.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The activity finishing itself marks the end of the import.
        await(activity::isFinishing);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        return activity;
    }

    @Test
    public void importedFilesJoinTheTabOnceAndOpen() throws Exception {
        // The tab is fetched before importing, so its later update shows an import reaches an
        // already open tab.
        final LocalFilesFragment localFiles = localFiles(library());
        File folder = new File(Environment.getExternalStorageDirectory(), "Books");
        // A book, a plain text file and a subfolder, to check what the chooser lists.
        writeEpub(new File(folder, "emma.epub"), "Emma", "Jane Austen");
        new File(folder, "notes.txt").createNewFile();
        new File(folder, "Later").mkdirs();

        ImportLocalFilesActivity importer = importFiles(folder, "emma.epub");
        FileChooserFragment chooser = (FileChooserFragment)
                importer.getSupportFragmentManager().findFragmentById(R.id.container);
        // Folders and readable books are listed; other files are not.
        assertEquals(2, chooser.files.size());
        assertTrue(chooser.files.contains(new File(folder, "Later")));
        assertTrue(importer.isFinishing());

        // One row, with title, author and cover read from the EPUB written above.
        assertEquals(1, db.localFileDao.count());
        LocalFile emma = db.localFileDao.loadAll().get(0);
        assertEquals("Emma", emma.title);
        assertEquals("Jane Austen", emma.author);
        assertEquals(Uri.fromFile(new File(folder, "emma.epub")).toString(), emma.pathUri);
        assertTrue(file(emma.imagePath).length() > 0);
        assertEquals(1, localFiles.books.size());
        assertEquals(emma.id, localFiles.books.get(0).id);

        // The same file again is skipped.
        importFiles(folder, "emma.epub");
        assertEquals(1, db.localFileDao.count());
        assertEquals(1, localFiles.books.size());

        localFiles.onItemClick(0);
        Intent open = nextStarted();
        assertEquals(FBReader.class.getName(), open.getComponent().getClassName());
        assertEquals(emma.pathUri, open.getDataString());
        // file_type 2 marks local files, against 1 for saved books.
        assertEquals(2, open.getIntExtra("file_type", -1));
        assertEquals((long) emma.id, open.getLongExtra("book_db_id", -1));
        // Progress 25 for type 2 goes to the local-file row, not a saved book.
        EventBus.getDefault().post(new ReadProgressEvent(2, emma.id, 25));
        assertEquals(25, (int) AppUtils.loadLocalFile(app, emma.id).readProgress);
    }

    /**
     * Seeds a local-file row directly and creates an empty book file and cover so deletes have
     * files to remove. lastRead is in milliseconds, so 1, 2 and 3 only set an order.
     */
    private LocalFile localFile(String name, String title, String author, long lastRead) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), "Books");
        File book = new File(dir, name + ".epub");
        File cover = new File(dir, name + ".jpg");
        dir.mkdirs();
        book.createNewFile();
        cover.createNewFile();
        LocalFile record = new LocalFile(null, Uri.fromFile(book).toString(), new Date(lastRead), book.getName(),
                title, author, 0, Uri.fromFile(cover).toString(), name);
        db.localFileDao.insert(record);
        return record;
    }

    @Test
    public void deletingALocalFileRemovesItFromThePhoneOnlyWhenTicked() throws Exception {
        // Three rows, each used for one delete path below.
        LocalFile kept = localFile("kept", "Kept", "A", 1);
        LocalFile removed = localFile("removed", "Removed", "B", 2);
        LocalFile picked = localFile("picked", "Picked", "C", 3);
        final LocalFilesFragment localFiles = localFiles(library());
        assertEquals(3, localFiles.adapter.getNonAdCount());

        // Row menu, box left unticked: the row and cover go, the book file stays.
        RecyclerView.ViewHolder row = localFiles.adapter.createViewHolder(localFiles.recyclerView, 1);
        localFiles.adapter.bindViewHolder(row, localFiles.books.indexOf(kept));
        row.itemView.findViewById(R.id.button_overflow_user_sb).performClick();
        shadowOf(ShadowPopupMenu.getLatestPopupMenu()).getOnMenuItemClickListener()
                .onMenuItemClick(new RoboMenuItem(R.id.action_delete));
        // Confirming without choose leaves the box unticked.
        confirm();
        await(() -> db.localFileDao.load(kept.id) == null && !file(kept.imagePath).exists());
        assertTrue(file(kept.pathUri).exists());

        // Row menu, box ticked: the book file goes too.
        localFiles.adapter.bindViewHolder(row, localFiles.books.indexOf(removed));
        row.itemView.findViewById(R.id.button_overflow_user_sb).performClick();
        shadowOf(ShadowPopupMenu.getLatestPopupMenu()).getOnMenuItemClickListener()
                .onMenuItemClick(new RoboMenuItem(R.id.action_delete));
        // Item 0 of the dialog's list is the box that also deletes the book file.
        choose(0);
        confirm();
        await(() -> db.localFileDao.load(removed.id) == null && !file(removed.pathUri).exists());

        // The action mode's delete dialog, box ticked.
        localFiles.selectedBooks.add(picked);
        localFiles.showDeleteConfirm();
        choose(0);
        confirm();
        await(() -> localFiles.adapter.getNonAdCount() == 0 && !file(picked.pathUri).exists());
        assertNull(db.localFileDao.load(picked.id));
    }

    /**
     * Inserts a saved-book row with the given catalog id, title, author, download time and
     * last-read time (ms), source "Gutenberg" and the other fields fixed.
     */
    private void savedBook(String bookId, String title, String author, long downloaded, long lastRead) {
        db.savedBookDao.insert(new SavedBook(null, title, null, new Date(downloaded), author, new Date(lastRead),
                null, null, bookId, false, "Gutenberg", 0));
    }

    /**
     * Joins the titles of book rows in list order with single spaces, so an order reads as "B A
     * C".
     */
    private static String titles(List<?> items) {
        StringBuilder s = new StringBuilder();
        for (Object item : items) {
            // Ad rows the adapter put into the list are skipped.
            if (item instanceof SavedBook) s.append(((SavedBook) item).title).append(' ');
            if (item instanceof AudioBook) s.append(((AudioBook) item).title).append(' ');
            if (item instanceof LocalFile) s.append(((LocalFile) item).title).append(' ');
        }
        return s.toString().trim();
    }

    @Test
    public void eachTabSortsByEachOptionAndKeepsItsOwnChoice() throws Exception {
        LibraryActivity activity = library();
        db.savedBookDao.deleteAll();
        // Values chosen so every option gives its own order. Downloaded: B 3, C 1, A 2. Last read:
        // B 1, C 3, A 2. Authors: C Amy, A Max, B Zed.
        savedBook("1", "B", "Zed", 3, 1);
        savedBook("2", "C", "Amy", 1, 3);
        savedBook("3", "A", "Max", 2, 2);
        // Audiobooks get the same titles and authors, with dates B 3, C 1, A 2.
        for (String[] a : new String[][]{{"b", "B", "Zed", "3"}, {"c", "C", "Amy", "1"}, {"a", "A", "Max", "2"}}) {
            db.audioBookDao.insert(new AudioBook(null, a[0], a[1], a[2], new Date(Long.parseLong(a[3])),
                    null, 1, null, null));
        }
        // Local files are read B 1, C 3, A 2.
        localFile("b", "B", "Zed", 1);
        localFile("c", "C", "Amy", 3);
        localFile("a", "A", "Max", 2);

        LibraryDownloadsFragment downloads = downloads(activity);
        AudioLibraryFragment audio = audio(activity);
        LocalFilesFragment localFiles = localFiles(activity);
        downloads.reloadBooks();
        audio.loadBooks();
        localFiles.reloadBooks();

        // Option 0 gives B A C, newest download first (3, 2, 1). Option 1 gives C A B, newest read
        // first. Option 2 sorts by title. Option 3 gives C A B by author: Amy, Max, Zed.
        String[] savedOrders = {"B A C", "C A B", "A B C", "C A B"};
        for (int option = 0; option < savedOrders.length; option++) {
            downloads.showSortDialog();
            choose(option);
            assertEquals(savedOrders[option], titles(downloads.books));
            // Reloading from the database must keep the order, so the choice is stored and not
            // only applied to the list in memory.
            downloads.reloadBooks();
            assertEquals(savedOrders[option], titles(downloads.books));
        }
        // By date B 3, A 2, C 1; then by title; then by author.
        String[] audioOrders = {"B A C", "A B C", "C A B"};
        for (int option = 0; option < audioOrders.length; option++) {
            audio.showSortDialog();
            choose(option);
            assertEquals(audioOrders[option], titles(audio.audioBooks));
            audio.loadBooks();
            assertEquals(audioOrders[option], titles(audio.audioBooks));
        }
        // By last read C 3, A 2, B 1; then by title; then by author.
        String[] localOrders = {"C A B", "A B C", "C A B"};
        for (int option = 0; option < localOrders.length; option++) {
            localFiles.showSortDialog();
            choose(option);
            assertEquals(localOrders[option], titles(localFiles.books));
            localFiles.reloadBooks();
            assertEquals(localOrders[option], titles(localFiles.books));
        }

        // Each tab reads back its own choice: the books stay by author after the other tabs chose.
        assertEquals(3, SortPreferences.getSortOrder(activity));
        assertEquals(2, SortPreferences.getAudioBookSortOrder(activity));
        assertEquals(2, SortPreferences.getSortField(activity));
        downloads.reloadBooks();
        assertEquals("C A B", titles(downloads.books));
        // The ad row that lands on the third slot moves the third book down; the list is told.
        final boolean[] told = {false};
        downloads.booksView.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                told[0] = true;
            }
        });
        downloads.booksView.scrollBy(0, 2000);
        // Runs main-looper work posted during the scroll before the flag is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(told[0]);
    }

    /**
     * Finds a book by its catalog id in a list; null if none matches.
     */
    private static SavedBook saved(List<SavedBook> books, String bookId) {
        for (SavedBook book : books) {
            if (bookId.equals(book.bookId)) {
                return book;
            }
        }
        return null;
    }
}
