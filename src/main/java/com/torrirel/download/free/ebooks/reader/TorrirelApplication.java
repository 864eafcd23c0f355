package com.torrirel.download.free.ebooks.reader;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import b.r.a_2;

import app.DatabaseHelpers;
import app.DaoSession;
import app.db.BookDbUpgrader;
import c.k.a.a0;
import c.k.a.g0;
import c.k.a.i_2;
import c.k.a.j_2;
import c.k.a.m;
import c.k.a.t;
import c.k.a.v;

import com.crashlytics.android.Crashlytics;

import g.a.a.a.f_2;

import org.geometerplus.zlibrary.ui.android.library.ZLAndroidApplication;

/**
 * Custom {@link android.app.Application} implementation
 */
public class TorrirelApplication extends ZLAndroidApplication {

    /**
     * Set in onCreate before super.onCreate(), so it is null until the application has been
     * created.
     */
    public static String packageName;
    public DaoSession daoSession;
    public boolean libraryReady = true;
    public boolean syncing = false;

    /**
     * To get an instance of the {@link DaoSession} object
     *
     * @return instance of {@link DaoSession}
     */
    public DaoSession getDaoSession() {
        return daoSession;
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        a_2.b(this);
    }

    /**
     * Sets the root asset folder used for fonts
     */
    public void initFontDirectory() {
        // Font files are looked up under the "fonts" folder of the assets.
        c.g.a.a_2.a(this).b = "fonts";
    }

    /**
     * Initialize the image loader used in this application
     */
    public void initImageLoader() {
        Context applicationContext = getApplicationContext();
        // RGB_565 uses 2 bytes per pixel against 4 for ARGB_8888, with no alpha channel, which
        // halves the memory of each decoded cover.
        Bitmap.Config config = Bitmap.Config.RGB_565;
        if (config == null) {
            throw new IllegalArgumentException("Bitmap config must not be null.");
        }
        j_2 downloader = g0.c(applicationContext);
        m cache = new m(applicationContext);
        v executorService = new v();
        t.e_2 transformer = t.e_2.a;
        a0 stats = new a0(cache);
        i_2 dispatcher = new i_2(applicationContext, executorService, t.o, downloader, cache, stats);
        t.a(new t(applicationContext, dispatcher, cache, transformer, null, stats, config, false, false));
    }

    @Override
    public void onCreate() {
        // The database is opened and the session built first, so daoSession is ready before
        // anything else in startup runs.
        BookDbUpgrader bookDbUpgrader = new BookDbUpgrader(this, "library-db", null);
        SQLiteDatabase db = bookDbUpgrader.getWritableDatabase();
        d.a.a.b_2 daoMaster = new DatabaseHelpers(db);
        daoSession = new DaoSession(daoMaster.a, d.a.a.g.d_2.Session, daoMaster.b);

        initImageLoader();
        initFontDirectory();

        // The package name is stored before super.onCreate(), so code run from there can already
        // read it.
        f_2.a(this, new Crashlytics());
        packageName = getPackageName();
        super.onCreate();
    }
}
