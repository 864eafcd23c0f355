package com.torrirel.download.free.ebooks;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ebooks.reader.data.db.AudioTrack;
import com.ebooks.reader.data.db.DaoSession;

import app.dao.a_2;
import app.dao.f_2;

/** 
 * DAO for table "AUDIO_TRACK".
*/
public class AudioTrackDao extends a_2 {

    public static final String TABLENAME = "AUDIO_TRACK";

    /**
     * Properties of entity AudioTrack.
    */
    public static class Properties {
        /**
         * The first argument runs 0 to 3. It matches the cursor offset and is one less than the
         * bind position.
         */
        public final static f_2 Id = new f_2(0, Long.class, "id", true, "_id");
        public final static f_2 AudioBookId = new f_2(1, String.class, "audioBookId", false, "AUDIO_BOOK_ID");
        public final static f_2 TrackId = new f_2(2, String.class, "trackId", false, "TRACK_ID");
        public final static f_2 DownloadId = new f_2(3, Long.class, "downloadId", false, "DOWNLOAD_ID");
    }


    public AudioTrackDao(d.a.a.h.a_2 config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Clears old bindings, then binds positions 1 to 4. Null fields are left NULL. trackId is read
     * through getTrackId().
     */
    @Override
    public void a(SQLiteStatement stmt, Object o) {
        AudioTrack entity = (AudioTrack) o;
        stmt.clearBindings();
 
        Long id = entity.id;
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String audioBookId = entity.audioBookId;
        if (audioBookId != null) {
            stmt.bindString(2, audioBookId);
        }
 
        String trackId = entity.getTrackId();
        if (trackId != null) {
            stmt.bindString(3, trackId);
        }
 
        Long downloadId = entity.downloadId;
        if (downloadId != null) {
            stmt.bindLong(4, downloadId);
        }
    }

    @Override
    public Object b(Cursor cursor, int offset) {
        // Reads only the key at offset + 0, or null when the column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * Offsets 0 to 3 follow the bind order above.
     */
    @Override
    public Object a(Cursor cursor, int offset) {
        AudioTrack entity = new AudioTrack( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // audioBookId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // trackId
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // downloadId
        );
        return entity;
    }
    
    /**
     * Copies the new row id into the entity and returns it.
     */
    @Override
    public Object a(Object o, long rowId) {
        AudioTrack entity = (AudioTrack) o;
        entity.id = rowId;
        return rowId;
    }
    
    /**
     * A null entity yields a null key.
     */
    @Override
    public Object b(Object o) {
        AudioTrack entity = (AudioTrack) o;
        if(entity != null) {
            return entity.id;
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
