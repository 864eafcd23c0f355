/*
 * Holds a public map from classes to greenDAO DAO instances, empty after construction.
 */
package app.dao;

import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDao;

import java.util.HashMap;
import java.util.Map;

public class DaoSession {

    public final Map<Class<?>, AbstractDao<?, ?>> daoMap = new HashMap<>();

    public DaoSession(SQLiteDatabase db) {
    }

}
