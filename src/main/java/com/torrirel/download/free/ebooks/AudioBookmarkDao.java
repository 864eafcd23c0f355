package com.torrirel.download.free.ebooks;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ebooks.reader.data.db.AudioBookmark;
import com.ebooks.reader.data.db.DaoSession;

import app.dao.a_2;
import app.dao.f_2;

/** 
 * DAO for table "AUDIO_BOOKMARK".
*/
public class AudioBookmarkDao extends a_2 {

    public static final String TABLENAME = "AUDIO_BOOKMARK";

    /**
     * Properties of entity AudioBookmark.
    */
    public static class Properties {
        /**
         * The first argument runs 0 to 5. It matches the cursor offset and is one less than the
         * bind position.
         */
        public final static f_2 Id = new f_2(0, Long.class, "id", true, "_id");
        public final static f_2 TrackId = new f_2(1, String.class, "trackId", false, "TRACK_ID");
        public final static f_2 TrackNo = new f_2(2, Integer.class, "trackNo", false, "TRACK_NO");
        public final static f_2 AudioBookId = new f_2(3, String.class, "audioBookId", false, "AUDIO_BOOK_ID");
        public final static f_2 Time = new f_2(4, Long.class, "time", false, "TIME");
        public final static f_2 BookmarkText = new f_2(5, String.class, "bookmarkText", false, "BOOKMARK_TEXT");
    }


    public AudioBookmarkDao(d.a.a.h.a_2 config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Binds positions 1 to 6 after clearing old bindings, so null fields stay NULL. The key is
     * read through getId().
     */
    @Override
    public void a(SQLiteStatement stmt, Object o) {
        AudioBookmark entity = (AudioBookmark) o;
        stmt.clearBindings();
 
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
            // trackNo is stored as a long and read back with getInt.
            stmt.bindLong(3, trackNo);
        }
 
        String audioBookId = entity.audioBookId;
        if (audioBookId != null) {
            stmt.bindString(4, audioBookId);
        }
 
        Long time = entity.time;
        if (time != null) {
            // time is a plain Long stored as is. Unlike the Date columns, it is not converted.
            stmt.bindLong(5, time);
        }
 
        String bookmarkText = entity.bookmarkText;
        if (bookmarkText != null) {
            stmt.bindString(6, bookmarkText);
        }
    }

    @Override
    public Object b(Cursor cursor, int offset) {
        // Reads only the key column at offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Object a(Cursor cursor, int offset) {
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
    
    /**
     * Stores the row id in entity.id and returns it.
     */
    @Override
    public Object a(Object o, long rowId) {
        AudioBookmark entity = (AudioBookmark) o;
        entity.id = rowId;
        return rowId;
    }
    
    /**
     * A null entity gives a null key.
     */
    @Override
    public Object b(Object o) {
        AudioBookmark entity = (AudioBookmark) o;
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Always true for this table.
     */
    @Override    
    public boolean b() {
        return true;
    }
    
}
