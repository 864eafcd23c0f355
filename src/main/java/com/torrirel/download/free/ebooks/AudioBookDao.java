/*
 * Maps rows of the AUDIO_BOOK table to AudioBook objects and back for greenDAO. bindValues writes
 * the nine entity fields into a prepared statement at bind positions 1 to 9, and readKey and both
 * readEntity overloads read the same fields from a cursor, starting at a column offset the caller
 * gives. The ordinal of each entry in Properties must match both the cursor column (offset plus
 * ordinal) and the bind position (ordinal plus 1). Dates are stored as epoch milliseconds, null
 * fields become SQL NULL, and the row id from an insert is written back into entity.id through
 * updateKeyAfterInsert.
 */
package com.torrirel.download.free.ebooks;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ebooks.reader.data.db.AudioBook;
import com.ebooks.reader.data.db.DaoSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Date;

/** 
 * DAO for table "AUDIO_BOOK".
*/
public class AudioBookDao extends AbstractDao<AudioBook, Long> {

    public static final String TABLENAME = "AUDIO_BOOK";

    /**
     * Properties of entity AudioBook.
    */
    public static class Properties {
        /**
         * The first argument is the ordinal that ties each property to cursor column offset+n and
         * bind index n+1. For example, DownloadDate (4) is read from offset+4 and bound at 5.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property AudioBookId = new Property(1, String.class, "audioBookId", false, "AUDIO_BOOK_ID");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property Author = new Property(3, String.class, "author", false, "AUTHOR");
        public final static Property DownloadDate = new Property(4, Date.class, "downloadDate", false, "DOWNLOAD_DATE");
        public final static Property ImagePath = new Property(5, String.class, "imagePath", false, "IMAGE_PATH");
        public final static Property BookType = new Property(6, Integer.class, "bookType", false, "BOOK_TYPE");
        public final static Property BookJson = new Property(7, String.class, "bookJson", false, "BOOK_JSON");
        public final static Property LastListenDate = new Property(8, Date.class, "lastListenDate", false, "LAST_LISTEN_DATE");
    }


    public AudioBookDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    @Override
    public void bindValues(SQLiteStatement stmt, AudioBook entity) {
        // Clearing first matters because the statement is reused. A field that is null on this
        // entity is skipped below, so without the clear its slot would keep the previous entity's
        // value instead of NULL.
        stmt.clearBindings();
 
        Long id = entity.id;
        if (id != null) {
            // A null id leaves slot 1 as NULL, which lets SQLite assign the _id on insert.
            stmt.bindLong(1, id);
        }
 
        String audioBookId = entity.audioBookId;
        if (audioBookId != null) {
            stmt.bindString(2, audioBookId);
        }
 
        String title = entity.title;
        if (title != null) {
            stmt.bindString(3, title);
        }
 
        String author = entity.author;
        if (author != null) {
            stmt.bindString(4, author);
        }
 
        Date downloadDate = entity.downloadDate;
        if (downloadDate != null) {
            // The date is stored as milliseconds since the epoch. A Date of 1000 ms is bound as
            // 1000 and read back as new Date(1000).
            stmt.bindLong(5, downloadDate.getTime());
        }
 
        String imagePath = entity.imagePath;
        if (imagePath != null) {
            stmt.bindString(6, imagePath);
        }
 
        Integer bookType = entity.bookType;
        if (bookType != null) {
            // The Integer is widened to long for binding, and readEntity narrows it back with
            // getInt.
            stmt.bindLong(7, bookType);
        }
 
        String bookJson = entity.bookJson;
        if (bookJson != null) {
            stmt.bindString(8, bookJson);
        }
 
        Date lastListenDate = entity.lastListenDate;
        if (lastListenDate != null) {
            stmt.bindLong(9, lastListenDate.getTime());
        }
    }

    @Override
    public void bindValues(DatabaseStatement stmt, AudioBook entity) {
        // Unwraps greenDAO's statement wrapper and reuses the SQLiteStatement overload, so the
        // underlying raw statement must really be an SQLiteStatement or the cast throws
        // ClassCastException.
        bindValues((SQLiteStatement) stmt.getRawStatement(), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits in the first column of the row, at offset+0, and comes back as null for a
        // NULL column instead of 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public AudioBook readEntity(Cursor cursor, int offset) {
        // Builds a new instance through the constructor, passing the columns in ordinal order.
        // Each NULL column becomes a null argument, so every wrapper-typed field may come back
        // null.
        AudioBook entity = new AudioBook( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // audioBookId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // author
            cursor.isNull(offset + 4) ? null : new Date(cursor.getLong(offset + 4)), // downloadDate
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // imagePath
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // bookType
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // bookJson
            cursor.isNull(offset + 8) ? null : new Date(cursor.getLong(offset + 8)) // lastListenDate
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, AudioBook entity, int offset) {
        // Overwrites all nine fields of an existing instance in place, with the same column
        // mapping as the constructor-based overload.
        entity.id = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        entity.audioBookId = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.title = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
        entity.author = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
        entity.downloadDate = cursor.isNull(offset + 4) ? null : new Date(cursor.getLong(offset + 4));
        entity.imagePath = cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5);
        entity.bookType = cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6);
        entity.bookJson = cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7);
        entity.lastListenDate = cursor.isNull(offset + 8) ? null : new Date(cursor.getLong(offset + 8));
    }
    
    @Override
    public Long updateKeyAfterInsert(AudioBook entity, long rowId) {
        // Stores the row id that SQLite generated on the entity, so later update or delete calls
        // find the row through getKey.
        entity.id = rowId;
        return rowId;
    }
    
    @Override
    public Long getKey(AudioBook entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.id;
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(AudioBook entity) {
        // Reads entity.id directly, so unlike getKey this needs a non-null entity.
        return entity.id != null;
    }

    @Override    
    public boolean isEntityUpdateable() {
        // Fixed at true. The fields are public and writable, and updateKeyAfterInsert and the
        // three-argument readEntity assign them directly.
        return true;
    }
    
}
