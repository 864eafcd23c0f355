/*
 * Maps LOCAL_FILE rows to LocalFile objects and back for greenDAO. Each row holds a path URI, a
 * last-read date, file name, title, author, an Integer read progress, an image path and a unique
 * id. bindValues writes positions 1 to 9, and readKey and the readEntity overloads read from a
 * caller-given cursor offset. The last-read date is stored as epoch milliseconds, and null fields
 * become SQL NULL. After an insert the row id is handed to the entity through setId rather than a
 * direct field write.
 */
package com.torrirel.download.free.ebooks;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ebooks.reader.data.db.LocalFile;
import com.ebooks.reader.data.db.DaoSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Date;

/** 
 * DAO for table "LOCAL_FILE".
*/
public class LocalFileDao extends AbstractDao<LocalFile, Long> {

    public static final String TABLENAME = "LOCAL_FILE";

    /**
     * Properties of entity LocalFile.
    */
    public static class Properties {
        /**
         * Rows of LOCAL_FILE map to LocalFile objects. The first argument runs 0 to 8, matching the
         * cursor offset and one less than the bind position.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property PathUri = new Property(1, String.class, "pathUri", false, "PATH_URI");
        public final static Property LastReadDate = new Property(2, Date.class, "lastReadDate", false, "LAST_READ_DATE");
        public final static Property FileName = new Property(3, String.class, "fileName", false, "FILE_NAME");
        public final static Property Title = new Property(4, String.class, "title", false, "TITLE");
        public final static Property Author = new Property(5, String.class, "author", false, "AUTHOR");
        public final static Property ReadProgress = new Property(6, Integer.class, "readProgress", false, "READ_PROGRESS");
        public final static Property ImagePath = new Property(7, String.class, "imagePath", false, "IMAGE_PATH");
        public final static Property UniqueId = new Property(8, String.class, "uniqueId", false, "UNIQUE_ID");
    }


    public LocalFileDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    @Override
    public void bindValues(SQLiteStatement stmt, LocalFile entity) {
        // The statement is reused between entities, and fields that are null are skipped below, so
        // clearing is what turns those slots into NULL instead of leftovers from the previous
        // file.
        stmt.clearBindings();
 
        Long id = entity.id;
        if (id != null) {
            // Leaving the id unbound when it is null lets SQLite generate _id on insert.
            stmt.bindLong(1, id);
        }
 
        String pathUri = entity.pathUri;
        if (pathUri != null) {
            stmt.bindString(2, pathUri);
        }
 
        Date lastReadDate = entity.lastReadDate;
        if (lastReadDate != null) {
            // lastReadDate is stored as epoch milliseconds. A Date of 5000 ms is bound as 5000,
            // and readEntity turns it back into new Date(5000).
            stmt.bindLong(3, lastReadDate.getTime());
        }
 
        String fileName = entity.fileName;
        if (fileName != null) {
            stmt.bindString(4, fileName);
        }
 
        String title = entity.title;
        if (title != null) {
            stmt.bindString(5, title);
        }
 
        String author = entity.author;
        if (author != null) {
            stmt.bindString(6, author);
        }
 
        Integer readProgress = entity.readProgress;
        if (readProgress != null) {
            // readProgress is an Integer bound as a long. Reading narrows it back with getInt.
            stmt.bindLong(7, readProgress);
        }
 
        String imagePath = entity.imagePath;
        if (imagePath != null) {
            stmt.bindString(8, imagePath);
        }
 
        // This is the only field read through a getter when binding. readEntity assigns uniqueId
        // to the field directly.
        String uniqueId = entity.getUniqueId();
        if (uniqueId != null) {
            stmt.bindString(9, uniqueId);
        }
    }

    @Override
    public void bindValues(DatabaseStatement stmt, LocalFile entity) {
        // The DatabaseStatement overload unwraps to the raw statement and casts it, so that
        // statement must be an SQLiteStatement.
        bindValues((SQLiteStatement) stmt.getRawStatement(), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The primary key is at offset+0, and a NULL column maps to null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public LocalFile readEntity(Cursor cursor, int offset) {
    	// Passes all nine columns to the constructor in ordinal order, and NULL becomes null for
    	// each wrapper-typed field.
    	LocalFile entity = new LocalFile( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // pathUri
            cursor.isNull(offset + 2) ? null : new Date(cursor.getLong(offset + 2)), // lastReadDate
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // fileName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // title
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // author
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // readProgress
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // imagePath
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // uniqueId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, LocalFile entity, int offset) {
        // Overwrites every field of an existing LocalFile from the row, with the same column
        // mapping as the constructor-based overload.
        entity.id = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        entity.pathUri = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.lastReadDate = cursor.isNull(offset + 2) ? null : new Date(cursor.getLong(offset + 2));
        entity.fileName = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
        entity.title = cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
        entity.author = cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5);
        entity.readProgress = cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6);
        entity.imagePath = cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7);
        entity.uniqueId = cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8);
    }
    
    @Override
    public Long updateKeyAfterInsert(LocalFile entity, long rowId) {
        // Unlike the other fields, the generated id is set through setId. The row id is then
        // returned as the new key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(LocalFile entity) {
        // Returns null for a null entity instead of throwing.
        if(entity != null) {
            return entity.id;
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(LocalFile entity) {
        // Reads entity.id directly, so a null entity is not accepted here.
        return entity.id != null;
    }

    @Override    
    public boolean isEntityUpdateable() {
        // Fixed at true, because updateKeyAfterInsert and readEntity both change the entity after
        // it is created.
        return true;
    }
    
}
