/*
 * Maps AUDIO_BOOKMARK rows to AudioBookmark objects and back for greenDAO: six columns, covering
 * _id, track id and number, owning audio book id, a long time value and bookmark text. Writing
 * goes through bindValues at positions 1 to 6, and reading goes through readKey and the readEntity
 * overloads at cursor offset+0 to offset+5. Column order is fixed by the Properties ordinals, and
 * any null field is stored as SQL NULL. The id is read through entity.getId() but written straight
 * to entity.id after an insert.
 */
package com.torrirel.download.free.ebooks;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ebooks.reader.data.db.AudioBookmark;
import com.ebooks.reader.data.db.DaoSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "AUDIO_BOOKMARK".
*/
public class AudioBookmarkDao extends AbstractDao<AudioBookmark, Long> {

    public static final String TABLENAME = "AUDIO_BOOKMARK";

    /**
     * Properties of entity AudioBookmark.
    */
    public static class Properties {
        /**
         * Ordinal n maps to cursor column offset+n and bind index n+1. For example, Time (4) is
         * bound at 5.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property TrackId = new Property(1, String.class, "trackId", false, "TRACK_ID");
        public final static Property TrackNo = new Property(2, Integer.class, "trackNo", false, "TRACK_NO");
        public final static Property AudioBookId = new Property(3, String.class, "audioBookId", false, "AUDIO_BOOK_ID");
        /**
         * Time is a plain Long with no Date conversion, so the stored number is exactly the
         * entity's value.
         */
        public final static Property Time = new Property(4, Long.class, "time", false, "TIME");
        public final static Property BookmarkText = new Property(5, String.class, "bookmarkText", false, "BOOKMARK_TEXT");
    }


    public AudioBookmarkDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    @Override
    public void bindValues(SQLiteStatement stmt, AudioBookmark entity) {
        // The reused statement must be cleared, because fields that are null are skipped below and
        // would otherwise keep the bindings left by the previous bookmark.
        stmt.clearBindings();
 
        // The key is taken through getId() here and in getKey and hasKey, while
        // updateKeyAfterInsert and readEntity assign the id field directly.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String trackId = entity.trackId;
        if (trackId != null) {
            stmt.bindString(2, trackId);
        }
 
        Integer trackNo = entity.trackNo;
        if (trackNo != null) {
            // The Integer track number is bound as a long and read back with getInt.
            stmt.bindLong(3, trackNo);
        }
 
        String audioBookId = entity.audioBookId;
        if (audioBookId != null) {
            stmt.bindString(4, audioBookId);
        }
 
        Long time = entity.time;
        if (time != null) {
            stmt.bindLong(5, time);
        }
 
        String bookmarkText = entity.bookmarkText;
        if (bookmarkText != null) {
            stmt.bindString(6, bookmarkText);
        }
    }

    @Override
    public void bindValues(DatabaseStatement stmt, AudioBookmark entity) {
        // Delegates to the SQLiteStatement overload, so the wrapped raw statement must be an
        // SQLiteStatement.
        bindValues((SQLiteStatement) stmt.getRawStatement(), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns null for a NULL first column, which is how a row with no key is told apart from
        // a key of 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public AudioBookmark readEntity(Cursor cursor, int offset) {
        // Arguments follow the ordinal order of Properties. A NULL column becomes a null argument,
        // so trackNo and time can be null even though they are numbers.
        AudioBookmark entity = new AudioBookmark( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // trackId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // trackNo
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // audioBookId
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // time
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // bookmarkText
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, AudioBookmark entity, int offset) {
        // Refreshes an existing instance field by field from the same columns, replacing any value
        // it held before.
        entity.id = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        entity.trackId = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.trackNo = cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2);
        entity.audioBookId = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
        entity.time = cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4);
        entity.bookmarkText = cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5);
    }
    
    @Override
    public Long updateKeyAfterInsert(AudioBookmark entity, long rowId) {
        // Copies the generated row id into the entity and returns it boxed as the new key.
        entity.id = rowId;
        return rowId;
    }
    
    @Override
    public Long getKey(AudioBookmark entity) {
        // A null entity gives a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(AudioBookmark entity) {
        // Dereferences entity, so the caller must pass a non-null bookmark.
        return entity.getId() != null;
    }

    @Override    
    public boolean isEntityUpdateable() {
        // Always true, because the entity's fields are assigned directly by updateKeyAfterInsert
        // and the three-argument readEntity.
        return true;
    }
    
}
