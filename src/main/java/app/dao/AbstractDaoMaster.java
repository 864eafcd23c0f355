/*
 * Keeps a database handle and a per-class map of DaoConfig objects; each registerDao call builds
 * one config from that database.
 */
package app.dao;

import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

import app.dao.config.DaoConfig;

public abstract class AbstractDaoMaster {

	public final SQLiteDatabase database;
    public final Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigs;

    public AbstractDaoMaster(SQLiteDatabase db, int schemaVersion) {
        this.database = db;
        daoConfigs = new HashMap<>();
    }
    
    /**
     * Registering the same class again replaces its earlier config in the map.
     */
    public void registerDao(Class<? extends AbstractDao<?, ?>> daoClass) {
        DaoConfig daoConfig = new DaoConfig(database, daoClass);
        daoConfigs.put(daoClass, daoConfig);
    }
}
