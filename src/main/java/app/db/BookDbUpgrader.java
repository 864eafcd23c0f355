/*
 * Brings the app's SQLite schema for saved books, local files and audio books up to its current
 * layout. onCreate builds all five tables directly in their final form. onUpgrade picks a starting
 * point from oldVersion and runs the remaining steps in order; each branch is the tail of the
 * version-1 chain, so a lower version runs a longer chain. The helper methods keep no state and
 * act only on the database passed in. Their order matters, because later steps copy or alter
 * columns that earlier steps add.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.DatabaseHelpers;

import java.util.UUID;

public class BookDbUpgrader extends DatabaseHelpers.BaseDbHelper {


    public BookDbUpgrader(final Context context, final String dbName, final SQLiteDatabase.CursorFactory factory) {
        super(context, dbName, factory);
    }


    /**
     * Adds IS_SAMPLE and SOURCE to SAVED_BOOK and fills them in for existing rows, so older rows
     * do not keep NULL in the new columns.
     */
    public void addSampleAndSource(final SQLiteDatabase db) {
        db.execSQL("ALTER TABLE 'SAVED_BOOK' ADD 'IS_SAMPLE' INTEGER");
        db.execSQL("ALTER TABLE 'SAVED_BOOK' ADD 'SOURCE' TEXT");

        //populate with known values
        final ContentValues values = new ContentValues();
        values.put("IS_SAMPLE", false);
        values.put("SOURCE", "Gutenberg");
        // A null where clause updates every row in the table.
        db.update("SAVED_BOOK", values, null, null);

    }

    /**
     * Adds READ_PROGRESS to both SAVED_BOOK and LOCAL_FILE and sets it to 0 on every existing row
     * of each table.
     */
    public void addReadProgress(final SQLiteDatabase db) {
        db.execSQL("ALTER TABLE 'SAVED_BOOK' ADD 'READ_PROGRESS' INTEGER");
        //populate with known values read progress=0
        final ContentValues values = new ContentValues();
        values.put("READ_PROGRESS", 0);
        db.update("SAVED_BOOK", values, null, null);
        db.execSQL("ALTER TABLE 'LOCAL_FILE' ADD 'READ_PROGRESS' INTEGER");
        //populate with known values read progress=0
        final ContentValues readProgressValues = new ContentValues();
        readProgressValues.put("READ_PROGRESS", 0);
        db.update("LOCAL_FILE", readProgressValues, null, null);

    }

    /**
     * Recreates SAVED_BOOK with the same 12 columns that onCreate uses, by copying into a
     * temporary table, dropping the old one and renaming the copy.
     */
    public void rebuildSavedBook(final SQLiteDatabase db) {
        //rebuild the table
        db.execSQL("CREATE TABLE 'SAVED_BOOK_TEMP' ('_id' INTEGER PRIMARY KEY ,'TITLE' TEXT,'FILE_PATH' TEXT,'DOWNLOAD_DATE' INTEGER,'AUTHOR' TEXT,'LAST_READ_DATE' INTEGER,'DOWNLOAD_ID' INTEGER,'IMAGE_PATH' TEXT,'BOOK_ID' TEXT,'IS_SAMPLE' INTEGER,'SOURCE' TEXT,'READ_PROGRESS' INTEGER);");
        // SELECT * fills the columns by position, so the old table must already have exactly these
        // 12 columns in this order. Upgrade paths therefore call addSampleAndSource and
        // addReadProgress before this step.
        db.execSQL("INSERT INTO 'SAVED_BOOK_TEMP' SELECT * FROM 'SAVED_BOOK'");
        db.execSQL("DROP TABLE IF EXISTS 'SAVED_BOOK'");
        db.execSQL("ALTER TABLE 'SAVED_BOOK_TEMP' RENAME TO 'SAVED_BOOK'");
    }

    /**
     * Adds UNIQUE_ID to LOCAL_FILE and gives each existing row its own random UUID string.
     */
    public void addUniqueIds(final SQLiteDatabase db) {
        db.execSQL("ALTER TABLE 'LOCAL_FILE' ADD 'UNIQUE_ID' TEXT");
        final Cursor ids = db.rawQuery("SELECT _id FROM LOCAL_FILE", null);
        // One ContentValues is reused for every row; each put replaces the previous UNIQUE_ID
        // value before the next update.
        final ContentValues val = new ContentValues();
        // give every existing row a fresh unique id
        while (ids.moveToNext()) {
            final String uuid = UUID.randomUUID().toString();
            val.put("UNIQUE_ID", uuid);
            // The row's _id is read as a string so it can be bound to the "_id=?" placeholder.
            db.update("LOCAL_FILE", val, "_id=?", new String[]{ids.getString(0)});
        }
        ids.close();
    }

    /**
     * The AUDIO_BOOK table created here has no LAST_LISTEN_DATE column, so every upgrade branch
     * that calls this method adds that column right afterwards.
     */
    public void createAudioTables(final SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS 'AUDIO_BOOK' ('_id' INTEGER PRIMARY KEY ,'AUDIO_BOOK_ID' TEXT,'TITLE' TEXT,'AUTHOR' TEXT,'DOWNLOAD_DATE' INTEGER,'IMAGE_PATH' TEXT,'BOOK_TYPE' INTEGER,'BOOK_JSON' TEXT);");
        db.execSQL("CREATE TABLE IF NOT EXISTS 'AUDIO_TRACK' ('_id' INTEGER PRIMARY KEY ,'AUDIO_BOOK_ID' TEXT,'TRACK_ID' TEXT,'DOWNLOAD_ID' INTEGER);");
        db.execSQL("CREATE TABLE IF NOT EXISTS 'AUDIO_BOOKMARK' ('_id' INTEGER PRIMARY KEY ,'TRACK_ID' TEXT,'TRACK_NO' INTEGER,'AUDIO_BOOK_ID' TEXT,'TIME' INTEGER,'BOOKMARK_TEXT' TEXT);");

    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + "IF NOT EXISTS " + "\"SAVED_BOOK\" (\"_id\" INTEGER PRIMARY KEY ,\"TITLE\" TEXT,\"FILE_PATH\" TEXT,\"DOWNLOAD_DATE\" INTEGER,\"AUTHOR\" TEXT,\"LAST_READ_DATE\" INTEGER,\"DOWNLOAD_ID\" INTEGER,\"IMAGE_PATH\" TEXT,\"BOOK_ID\" TEXT,\"IS_SAMPLE\" INTEGER,\"SOURCE\" TEXT,\"READ_PROGRESS\" INTEGER);");
        db.execSQL("CREATE TABLE " + "IF NOT EXISTS " + "\"LOCAL_FILE\" (\"_id\" INTEGER PRIMARY KEY ,\"PATH_URI\" TEXT,\"LAST_READ_DATE\" INTEGER,\"FILE_NAME\" TEXT,\"TITLE\" TEXT,\"AUTHOR\" TEXT,\"READ_PROGRESS\" INTEGER,\"IMAGE_PATH\" TEXT,\"UNIQUE_ID\" TEXT);");
        db.execSQL("CREATE TABLE " + "IF NOT EXISTS " + "\"AUDIO_BOOK\" (\"_id\" INTEGER PRIMARY KEY ,\"AUDIO_BOOK_ID\" TEXT,\"TITLE\" TEXT,\"AUTHOR\" TEXT,\"DOWNLOAD_DATE\" INTEGER,\"IMAGE_PATH\" TEXT,\"BOOK_TYPE\" INTEGER,\"BOOK_JSON\" TEXT,\"LAST_LISTEN_DATE\" INTEGER);");
        db.execSQL("CREATE TABLE " + "IF NOT EXISTS " + "\"AUDIO_TRACK\" (\"_id\" INTEGER PRIMARY KEY ,\"AUDIO_BOOK_ID\" TEXT,\"TRACK_ID\" TEXT,\"DOWNLOAD_ID\" INTEGER);");
        db.execSQL("CREATE TABLE " + "IF NOT EXISTS " + "\"AUDIO_BOOKMARK\" (\"_id\" INTEGER PRIMARY KEY ,\"TRACK_ID\" TEXT,\"TRACK_NO\" INTEGER,\"AUDIO_BOOK_ID\" TEXT,\"TIME\" INTEGER,\"BOOKMARK_TEXT\" TEXT);");

    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {

        // Only one branch runs. For example, oldVersion 5 runs rebuildSavedBook, addUniqueIds and
        // createAudioTables, then adds LAST_LISTEN_DATE. Any oldVersion outside 1 to 8 leaves the
        // schema unchanged.
        if (oldVersion == 1) {
            //create local file table
            db.execSQL("CREATE TABLE IF NOT EXISTS 'LOCAL_FILE' ('_id' INTEGER PRIMARY KEY ,'PATH_URI' TEXT,'LAST_READ_DATE' INTEGER,'FILE_NAME' TEXT,'TITLE' TEXT,'AUTHOR' TEXT);");
            //changes to saved book table
            addSampleAndSource(db);
            addReadProgress(db);
            db.execSQL("ALTER TABLE 'LOCAL_FILE' ADD 'IMAGE_PATH' TEXT");
            // This must come after addSampleAndSource and addReadProgress have brought SAVED_BOOK
            // to 12 columns.
            rebuildSavedBook(db);
            addUniqueIds(db);
            createAudioTables(db);
            db.execSQL("ALTER TABLE 'AUDIO_BOOK' ADD 'LAST_LISTEN_DATE' INTEGER");

        } else if (oldVersion == 2) {
            addSampleAndSource(db);
            addReadProgress(db);
            db.execSQL("ALTER TABLE 'LOCAL_FILE' ADD 'IMAGE_PATH' TEXT");
            rebuildSavedBook(db);
            addUniqueIds(db);
            createAudioTables(db);
            db.execSQL("ALTER TABLE 'AUDIO_BOOK' ADD 'LAST_LISTEN_DATE' INTEGER");
        } else if (oldVersion == 3) {
            // A version-3 database is treated as already having IS_SAMPLE and SOURCE, so only
            // READ_PROGRESS is added to SAVED_BOOK before the rebuild.
            addReadProgress(db);
            db.execSQL("ALTER TABLE 'LOCAL_FILE' ADD 'IMAGE_PATH' TEXT");
            rebuildSavedBook(db);
            addUniqueIds(db);
            createAudioTables(db);
            db.execSQL("ALTER TABLE 'AUDIO_BOOK' ADD 'LAST_LISTEN_DATE' INTEGER");
        } else if (oldVersion == 4) {
            db.execSQL("ALTER TABLE 'LOCAL_FILE' ADD 'IMAGE_PATH' TEXT");
            rebuildSavedBook(db);
            addUniqueIds(db);
            createAudioTables(db);
            db.execSQL("ALTER TABLE 'AUDIO_BOOK' ADD 'LAST_LISTEN_DATE' INTEGER");
        } else if (oldVersion == 5) {
            // A version-5 database is treated as already having READ_PROGRESS on both tables and
            // IMAGE_PATH on LOCAL_FILE.
            rebuildSavedBook(db);
            addUniqueIds(db);
            createAudioTables(db);
            db.execSQL("ALTER TABLE 'AUDIO_BOOK' ADD 'LAST_LISTEN_DATE' INTEGER");
        } else if (oldVersion == 6) {
            addUniqueIds(db);
            createAudioTables(db);
            db.execSQL("ALTER TABLE 'AUDIO_BOOK' ADD 'LAST_LISTEN_DATE' INTEGER");
        } else if (oldVersion == 7) {
            createAudioTables(db);
            db.execSQL("ALTER TABLE 'AUDIO_BOOK' ADD 'LAST_LISTEN_DATE' INTEGER");
        } else if (oldVersion == 8) {
            // Version 8 already has the audio tables, and only the listen-date column is missing.
            db.execSQL("ALTER TABLE 'AUDIO_BOOK' ADD 'LAST_LISTEN_DATE' INTEGER");
        }

    }
}
