/*
 * Maps SAVED_BOOK rows to SavedBook objects and back for greenDAO, across twelve columns: id,
 * title, file path, download date, author, last-read date, download id, image path, book id, a
 * sample flag, source and read progress. bindValues writes positions 1 to 12, and readKey and the
 * readEntity overloads read offset+0 to offset+11. Dates become epoch milliseconds, the Boolean
 * flag becomes 1 or 0, and null fields become SQL NULL. The insert row id is written back into
 * entity.id.
 */
package com.torrirel.download.free.ebooks;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ebooks.reader.data.db.SavedBook;
import com.ebooks.reader.data.db.DaoSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Date;

/** 
 * DAO for table "SAVED_BOOK".
*/
public class SavedBookDao extends AbstractDao<SavedBook, Long> {

    public static final String TABLENAME = "SAVED_BOOK";

    /**
     * Properties of entity SavedBook.
    */
    public static class Properties {
        /**
         * Ordinal n maps to cursor column offset+n and bind index n+1. For example, IsSample (9)
         * is read at offset+9 and bound at 10, and ReadProgress (11) is bound at 12.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property FilePath = new Property(2, String.class, "filePath", false, "FILE_PATH");
        public final static Property DownloadDate = new Property(3, Date.class, "downloadDate", false, "DOWNLOAD_DATE");
        public final static Property Author = new Property(4, String.class, "author", false, "AUTHOR");
        public final static Property LastReadDate = new Property(5, Date.class, "lastReadDate", false, "LAST_READ_DATE");
        public final static Property DownloadId = new Property(6, Long.class, "downloadId", false, "DOWNLOAD_ID");
        public final static Property ImagePath = new Property(7, String.class, "imagePath", false, "IMAGE_PATH");
        public final static Property BookId = new Property(8, String.class, "bookId", false, "BOOK_ID");
        public final static Property IsSample = new Property(9, Boolean.class, "isSample", false, "IS_SAMPLE");
        public final static Property Source = new Property(10, String.class, "source", false, "SOURCE");
        public final static Property ReadProgress = new Property(11, Integer.class, "readProgress", false, "READ_PROGRESS");
    }


    public SavedBookDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    @Override
    public void bindValues(SQLiteStatement stmt, SavedBook entity) {
        // Clearing matters because each null field below is skipped. Without it, a reused
        // statement would keep the previous book's value in that slot instead of NULL.
        stmt.clearBindings();
 
        Long id = entity.id;
        if (id != null) {
            // A null id stays NULL, so SQLite assigns the _id on insert.
            stmt.bindLong(1, id);
        }
 
        String title = entity.title;
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String filePath = entity.filePath;
        if (filePath != null) {
            stmt.bindString(3, filePath);
        }
 
        Date downloadDate = entity.downloadDate;
        if (downloadDate != null) {
            // Both dates in this table are stored as milliseconds since the epoch. A Date of
            // 86400000 ms is bound as 86400000 and read back as new Date(86400000).
            stmt.bindLong(4, downloadDate.getTime());
        }
 
        String author = entity.author;
        if (author != null) {
            stmt.bindString(5, author);
        }
 
        Date lastReadDate = entity.lastReadDate;
        if (lastReadDate != null) {
            stmt.bindLong(6, lastReadDate.getTime());
        }
 
        Long downloadId = entity.downloadId;
        if (downloadId != null) {
            stmt.bindLong(7, downloadId);
        }
 
        String imagePath = entity.imagePath;
        if (imagePath != null) {
            stmt.bindString(8, imagePath);
        }
 
        String bookId = entity.bookId;
        if (bookId != null) {
            stmt.bindString(9, bookId);
        }
 
        Boolean isSample = entity.isSample;
        if (isSample != null) {
            // Stores true as 1 and false as 0, while a null flag stays NULL, so the column has
            // three possible states.
            stmt.bindLong(10, isSample ? 1L: 0L);
        }
 
        String source = entity.source;
        if (source != null) {
            stmt.bindString(11, source);
        }
 
        Integer readProgress = entity.readProgress;
        if (readProgress != null) {
            // The Integer progress is bound as a long and read back with getInt.
            stmt.bindLong(12, readProgress);
        }
    }

    @Override
    public void bindValues(DatabaseStatement stmt, SavedBook entity) {
        // Unwraps the greenDAO statement and casts it to SQLiteStatement, so the raw statement
        // must be of that type.
        bindValues((SQLiteStatement) stmt.getRawStatement(), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is at offset+0, and a NULL column becomes null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public SavedBook readEntity(Cursor cursor, int offset) {
        // Passes the twelve columns to the constructor in ordinal order, turning NULL into null
        // for every field.
        SavedBook entity = new SavedBook( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // filePath
            cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3)), // downloadDate
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // author
            cursor.isNull(offset + 5) ? null : new Date(cursor.getLong(offset + 5)), // lastReadDate
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // downloadId
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // imagePath
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // bookId
            cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0, // isSample
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // source
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11) // readProgress
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, SavedBook entity, int offset) {
        // Refreshes an existing SavedBook in place from the row, with the same conversions as the
        // constructor-based overload, including the short-to-Boolean test for isSample.
        entity.id = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        entity.title = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.filePath = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
        entity.downloadDate = cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3));
        entity.author = cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
        entity.lastReadDate = cursor.isNull(offset + 5) ? null : new Date(cursor.getLong(offset + 5));
        entity.downloadId = cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6);
        entity.imagePath = cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7);
        entity.bookId = cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8);
        entity.isSample = cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0;
        entity.source = cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10);
        entity.readProgress = cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11);
    }
    
    @Override
    public Long updateKeyAfterInsert(SavedBook entity, long rowId) {
        // Puts the generated row id on the entity, so hasKey returns true and later updates find
        // the row.
        entity.id = rowId;
        return rowId;
    }
    
    @Override
    public Long getKey(SavedBook entity) {
        // A null entity gives a null key.
        if(entity != null) {
            return entity.id;
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(SavedBook entity) {
        // Needs a non-null entity, because it reads the id field directly.
        return entity.id != null;
    }

    @Override    
    public boolean isEntityUpdateable() {
        // Always true, because this DAO assigns the entity's fields directly after an insert and
        // when re-reading a row.
        return true;
    }
    
}
