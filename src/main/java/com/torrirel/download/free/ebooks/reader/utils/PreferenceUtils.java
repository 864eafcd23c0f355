/*
 * Small SharedPreferences and PackageManager reads; the open count and the sync flag both live in
 * the private "app_prefs" file.
 */
package com.torrirel.download.free.ebooks.reader.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

/**
 * App-open count, the sync setting and the installed version code.
 */
public class PreferenceUtils {

    public static void registerAppOpen(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
        // A missing count reads as 0, so the first call stores 1.
        prefs.edit().putInt("app_open_count", prefs.getInt("app_open_count", 0) + 1).apply();
    }

    public static boolean isSyncEnabled(Context context) {
        // Returns false until something stores true under "sync_enabled".
        return context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).getBoolean("sync_enabled", false);
    }

    public static int getCurrentVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Callers get 0 instead of an exception when the package lookup fails.
            return 0;
        }
    }
}
