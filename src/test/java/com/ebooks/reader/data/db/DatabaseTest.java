/*
 * Checks the SQLite schema behind the DAOs. A saved book written in one session must read back
 * field by field in another. A version 6 database built by hand with raw SQL is opened through
 * BookDbUpgrader, and it must reach SCHEMA_VERSION with its rows kept. Its local files must get
 * distinct unique ids, and its audio tables must accept and return rows through their DAOs. Each
 * test uses its own named database file under the Robolectric application.
 */
package com.ebooks.reader.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Date;
import java.util.List;

import app.DatabaseHelpers;
import app.db.BookDbUpgrader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void savedBookWrittenThroughDaoReadsBack() {
        SQLiteDatabase db = new BookDbUpgrader(context, "library-db", null).getWritableDatabase();
        // A fixed millisecond timestamp lets the read-back Date be compared exactly with equals.
        Date downloaded = new Date(1500000000000L);
        // The null first argument leaves the row id to insert, which returns it for the load
        // below.
        SavedBook book = new SavedBook(null, "Emma", "file:///books/158.epub", downloaded, "Jane Austen", null,
                7L, "file:///images/158.jpg", "158", false, "Gutenberg", 42);
        long id = new DatabaseHelpers(db).newSession().getSavedBookDao().insert(book);

        // A new session has an empty identity scope, so the row is read from the database.
        SavedBook read = new DatabaseHelpers(db).newSession().getSavedBookDao().load(id);
        assertEquals("Emma", read.title);
        assertEquals("file:///books/158.epub", read.filePath);
        assertEquals(downloaded, read.downloadDate);
        assertEquals("158", read.bookId);
        assertEquals(Boolean.FALSE, read.isSample);
        assertEquals(Integer.valueOf(42), read.readProgress);
        db.close();
    }

    @Test
    public void upgradeFromVersion6KeepsRowsAndGivesFinalColumns() {
        File file = context.getDatabasePath("upgrade-db");
        file.getParentFile().mkdirs();
        // Raw SQL reproduces a version 6 file without the current DAOs. LOCAL_FILE has no column
        // for a unique id yet, so the upgrade has to add and fill one.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE 'SAVED_BOOK' ('_id' INTEGER PRIMARY KEY ,'TITLE' TEXT,'FILE_PATH' TEXT,'DOWNLOAD_DATE' INTEGER,'AUTHOR' TEXT,'LAST_READ_DATE' INTEGER,'DOWNLOAD_ID' INTEGER,'IMAGE_PATH' TEXT,'BOOK_ID' TEXT,'IS_SAMPLE' INTEGER,'SOURCE' TEXT,'READ_PROGRESS' INTEGER)");
        old.execSQL("CREATE TABLE 'LOCAL_FILE' ('_id' INTEGER PRIMARY KEY ,'PATH_URI' TEXT,'LAST_READ_DATE' INTEGER,'FILE_NAME' TEXT,'TITLE' TEXT,'AUTHOR' TEXT,'READ_PROGRESS' INTEGER,'IMAGE_PATH' TEXT)");
        ContentValues saved = new ContentValues();
        saved.put("TITLE", "Emma");
        saved.put("BOOK_ID", "158");
        old.insert("SAVED_BOOK", null, saved);
        // Row ids 1 and 5: the gap must not leave the second file without a unique id.
        for (long rowId : new long[]{1, 5}) {
            ContentValues local = new ContentValues();
            local.put("_id", rowId);
            local.put("PATH_URI", "file:///sdcard/" + rowId + ".epub");
            old.insert("LOCAL_FILE", null, local);
        }
        // Marking the file as version 6 makes the next open through BookDbUpgrader upgrade the
        // existing tables rather than create new ones.
        old.setVersion(6);
        old.close();

        SQLiteDatabase db = new BookDbUpgrader(context, "upgrade-db", null).getWritableDatabase();
        assertEquals(DatabaseHelpers.SCHEMA_VERSION, db.getVersion());
        DaoSession session = new DatabaseHelpers(db).newSession();

        List<SavedBook> books = session.getSavedBookDao().loadAll();
        assertEquals(1, books.size());
        assertEquals("Emma", books.get(0).title);

        List<LocalFile> files = session.getLocalFileDao().loadAll();
        // Both LOCAL_FILE rows must survive, each with a non-null uniqueId, and the two ids must
        // differ.
        assertEquals(2, files.size());
        assertNotNull(files.get(0).uniqueId);
        assertNotNull(files.get(1).uniqueId);
        assertNotEquals(files.get(0).uniqueId, files.get(1).uniqueId);

        Cursor columns = db.rawQuery("PRAGMA table_info(AUDIO_BOOKMARK)", null);
        StringBuilder names = new StringBuilder();
        while (columns.moveToNext()) {
            names.append(columns.getString(1)).append(',');
        }
        columns.close();
        assertEquals("_id,TRACK_ID,TRACK_NO,AUDIO_BOOK_ID,TIME,BOOKMARK_TEXT,", names.toString());

        // The upgraded audio tables take rows through their DAOs.
        long markId = session.getAudioBookmarkDao().insert(new AudioBookmark(null, "1234_3", 3, "1234", 61000L, "here"));
        AudioBookmark mark = new DatabaseHelpers(db).newSession().getAudioBookmarkDao().load(markId);
        assertEquals(Integer.valueOf(3), mark.trackNo);
        assertEquals("1234_3", mark.trackId);
        // Date(5L) is the only date passed that can equal the value read back. The check shows
        // that lastListenDate survives the round trip exactly.
        session.getAudioBookDao().insert(new AudioBook(null, "1234", "Emma", "Jane Austen", new Date(), null, 1, "{}", new Date(5L)));
        assertEquals(new Date(5L), new DatabaseHelpers(db).newSession().getAudioBookDao().loadAll().get(0).lastListenDate);
        db.close();
    }
}
