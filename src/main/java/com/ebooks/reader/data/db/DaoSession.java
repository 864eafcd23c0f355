/*
 * Builds the greenDAO session that hands out the five table DAOs. The constructor gives each DAO a
 * cloned DaoConfig from the map, sets up that clone's identity scope with the requested type, and
 * then registers each DAO under its entity class. The getters and the public fields return the
 * same instances.
 */
package com.ebooks.reader.data.db;

import com.torrirel.download.free.ebooks.AudioBookDao;
import com.torrirel.download.free.ebooks.AudioBookmarkDao;
import com.torrirel.download.free.ebooks.AudioTrackDao;
import com.torrirel.download.free.ebooks.LocalFileDao;
import com.torrirel.download.free.ebooks.SavedBookDao;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * Holds one DAO per table, each with its own copy of the master's config and identity scope.
 */
public class DaoSession extends AbstractDaoSession {

    public final SavedBookDao savedBookDao;
    public final LocalFileDao localFileDao;
    public final AudioBookDao audioBookDao;
    public final AudioTrackDao audioTrackDao;
    public final AudioBookmarkDao audioBookmarkDao;

    public DaoSession(Database db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        savedBookDao = new SavedBookDao(config(daoConfigMap, SavedBookDao.class, type), this);
        localFileDao = new LocalFileDao(config(daoConfigMap, LocalFileDao.class, type), this);
        audioBookDao = new AudioBookDao(config(daoConfigMap, AudioBookDao.class, type), this);
        audioTrackDao = new AudioTrackDao(config(daoConfigMap, AudioTrackDao.class, type), this);
        audioBookmarkDao = new AudioBookmarkDao(config(daoConfigMap, AudioBookmarkDao.class, type), this);
        // The base session looks up a DAO by the entity's class in its generic calls such as
        // insert(entity), so each entity class needs an entry here.
        registerDao(SavedBook.class, savedBookDao);
        registerDao(LocalFile.class, localFileDao);
        registerDao(AudioBook.class, audioBookDao);
        registerDao(AudioTrack.class, audioTrackDao);
        registerDao(AudioBookmark.class, audioBookmarkDao);
    }

    /**
     * Cloning leaves the shared map entries untouched, so each session gets its own identity
     * scope. The map must contain every DAO class passed here.
     */
    private static DaoConfig config(Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap,
                                    Class<? extends AbstractDao<?, ?>> daoClass, IdentityScopeType type) {
        DaoConfig daoConfig = daoConfigMap.get(daoClass).clone();
        daoConfig.initIdentityScope(type);
        return daoConfig;
    }

    public SavedBookDao getSavedBookDao() {
        return savedBookDao;
    }

    public LocalFileDao getLocalFileDao() {
        return localFileDao;
    }

    public AudioBookDao getAudioBookDao() {
        return audioBookDao;
    }

    public AudioTrackDao getAudioTrackDao() {
        return audioTrackDao;
    }

    public AudioBookmarkDao getAudioBookmarkDao() {
        return audioBookmarkDao;
    }
}
