/*
 * Maps AUDIO_TRACK rows to AudioTrack objects and back for greenDAO. Each row links an audio book
 * id and a track id to a Long download id. bindValues fills positions 1 to 4, and readKey and
 * readEntity read offset+0 to offset+3. Column order follows the Properties ordinals, null fields
 * are stored as SQL NULL, and the insert row id is written into entity.id.
 */
package com.torrirel.download.free.ebooks;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ebooks.reader.data.db.AudioTrack;
import com.ebooks.reader.data.db.DaoSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "AUDIO_TRACK".
*/
public class AudioTrackDao extends AbstractDao<AudioTrack, Long> {

    public static final String TABLENAME = "AUDIO_TRACK";

    /**
     * Properties of entity AudioTrack.
    */
    public static class Properties {
        /**
         * Ordinal n maps to cursor column offset+n and bind index n+1. For example, DownloadId (3)
         * is read at offset+3 and bound at 4.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property AudioBookId = new Property(1, String.class, "audioBookId", false, "AUDIO_BOOK_ID");
        public final static Property TrackId = new Property(2, String.class, "trackId", false, "TRACK_ID");
        public final static Property DownloadId = new Property(3, Long.class, "downloadId", false, "DOWNLOAD_ID");
    }


    public AudioTrackDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    @Override
    public void bindValues(SQLiteStatement stmt, AudioTrack entity) {
        // Clearing stops a reused statement from carrying over a previous track's values into the
        // slots that the null checks below skip.
        stmt.clearBindings();
 
        Long id = entity.id;
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String audioBookId = entity.audioBookId;
        if (audioBookId != null) {
            stmt.bindString(2, audioBookId);
        }
 
        // The track id is read through getTrackId() when binding, but readEntity assigns the
        // trackId field directly.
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
    public void bindValues(DatabaseStatement stmt, AudioTrack entity) {
        // Casts the wrapped statement to SQLiteStatement and delegates, which throws if the raw
        // statement is of another type.
        bindValues((SQLiteStatement) stmt.getRawStatement(), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key column comes first, so the key is read at offset+0, and a NULL there yields
        // null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public AudioTrack readEntity(Cursor cursor, int offset) {
        // The four columns are passed to the constructor in ordinal order, and NULL becomes null
        // for each one.
        AudioTrack entity = new AudioTrack( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // audioBookId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // trackId
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // downloadId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, AudioTrack entity, int offset) {
        // Updates an existing instance in place from the same four columns.
        entity.id = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        entity.audioBookId = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.trackId = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
        entity.downloadId = cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3);
    }
    
    @Override
    public Long updateKeyAfterInsert(AudioTrack entity, long rowId) {
        // Writes the new row id onto the entity, so hasKey is true after an insert.
        entity.id = rowId;
        return rowId;
    }
    
    @Override
    public Long getKey(AudioTrack entity) {
        // Null entity in, null key out.
        if(entity != null) {
            return entity.id;
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(AudioTrack entity) {
        // Requires a non-null entity, since it reads the id field directly.
        return entity.id != null;
    }

    @Override    
    public boolean isEntityUpdateable() {
        // True, because this DAO writes the entity's fields directly after inserts and on refresh.
        return true;
    }
    
}
