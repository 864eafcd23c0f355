/*
 * Wraps a SQLiteDatabase as a greenDAO master at SCHEMA_VERSION and registers the saved-book,
 * local-file, audiobook, track and bookmark DAOs. Every session it creates is built from the
 * configs those registrations put in daoConfigMap. The nested open helper opens databases at the
 * same version, so the helper and the master agree on the schema.
 */
package app;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ebooks.reader.data.db.DaoSession;
import com.torrirel.download.free.ebooks.AudioBookDao;
import com.torrirel.download.free.ebooks.AudioBookmarkDao;
import com.torrirel.download.free.ebooks.AudioTrackDao;
import com.torrirel.download.free.ebooks.LocalFileDao;
import com.torrirel.download.free.ebooks.SavedBookDao;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * The DAO master of the book database: registers the five DAOs and opens sessions on them.
 */
public class DatabaseHelpers extends AbstractDaoMaster {

    /**
     * Passed to both the master and BaseDbHelper; raising it makes SQLiteOpenHelper call the
     * subclass's upgrade on existing databases.
     */
    public static final int SCHEMA_VERSION = 9;

    public DatabaseHelpers(SQLiteDatabase db) {
        super(new StandardDatabase(db), SCHEMA_VERSION);
        // Each registration adds an entry to daoConfigMap, and sessions only receive configs for
        // the classes registered here.
        registerDaoClass(SavedBookDao.class);
        registerDaoClass(LocalFileDao.class);
        registerDaoClass(AudioBookDao.class);
        registerDaoClass(AudioTrackDao.class);
        registerDaoClass(AudioBookmarkDao.class);
    }

    @Override
    public DaoSession newSession() {
        // With a session identity scope, the same row loaded twice within one session yields the
        // same cached entity object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Opens the database at SCHEMA_VERSION; subclasses create and upgrade the tables.
     */
    public static abstract class BaseDbHelper extends SQLiteOpenHelper {

        public BaseDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }
    }
}
