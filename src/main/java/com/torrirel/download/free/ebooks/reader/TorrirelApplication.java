package com.torrirel.download.free.ebooks.reader;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import androidx.multidex.MultiDex;

import app.DatabaseHelpers;
import com.ebooks.reader.data.db.DaoSession;
import app.db.BookDbUpgrader;
import com.squareup.picasso.Picasso;

import com.crashlytics.android.Crashlytics;
import com.fontviews.core.FontManager;

import io.fabric.sdk.android.Fabric;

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
    public boolean appLaunched;
    public boolean ratingPrompted;
    public boolean openBookFlag;

    /**
     * To get an instance of the {@link DaoSession} object
     *
     * @return instance of {@link DaoSession}
     */
    public DaoSession getDaoSession() {
        return daoSession;
    }

    /**
     * Screen-view report of the older drawer screens; no analytics service is part of this build,
     * so nothing is sent.
     */
    public static void sendScreenView(TorrirelApplication application, String screenName) {
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    /**
     * Sets the root asset folder used for fonts
     */
    public void initFontDirectory() {
        // Font files are looked up under the "fonts" folder of the assets.
        FontManager.getInstance(this).fontFolder = "fonts";
    }

    /**
     * Initialize the image loader used in this application
     */
    public void initImageLoader() {
        // RGB_565 uses 2 bytes per pixel against 4 for ARGB_8888, with no alpha channel, which
        // halves the memory of each decoded cover.
        Picasso.setSingletonInstance(new Picasso.Builder(getApplicationContext()).defaultBitmapConfig(Bitmap.Config.RGB_565).build());
    }

    @Override
    public void onCreate() {
        // The database is opened and the session built first, so daoSession is ready before
        // anything else in startup runs.
        BookDbUpgrader bookDbUpgrader = new BookDbUpgrader(this, "library-db", null);
        SQLiteDatabase db = bookDbUpgrader.getWritableDatabase();
        DatabaseHelpers daoMaster = new DatabaseHelpers(db);
        daoSession = daoMaster.newSession();

        initImageLoader();
        initFontDirectory();

        // The package name is stored before super.onCreate(), so code run from there can already
        // read it.
        Fabric.with(this, new Crashlytics());
        packageName = getPackageName();
        super.onCreate();
    }
}
