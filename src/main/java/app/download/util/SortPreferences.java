/*
 * Static accessors over three SharedPreferences files. "app_prefs" holds the ad, update,
 * orientation and sort settings, "userDataPrefs" the language, and "alarm_prefs" the reminder
 * time. Two methods instead read in-memory flags on the TorrirelApplication instance. Every write
 * uses apply, so it goes to disk asynchronously, while later reads in the same process already see
 * the new value.
 */
package app.download.util;

import android.content.Context;
import android.util.Log;

import com.torrirel.download.free.ebooks.reader.TorrirelApplication;

/**
 * Reads and writes the small settings the screens share: ad-free state, update, language,
 * reminder time, orientation and each library tab's sort choice.
 */
public class SortPreferences {

    public static final String TAG = "SortPreferences";

    public static void log(String message, Throwable t) {
        Log.w(TAG, message, t);
    }

    /**
     * True only after the store has confirmed the remove-ads purchase (see AdBillingActivity).
     */
    public static boolean isAdFree(Context context) {
        // Defaults to false, so a fresh install shows ads until setAdFree(true) has been stored.
        return context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).getBoolean("ads_removed", false);
    }

    public static void setAdFree(Context context, boolean adFree) {
        context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit().putBoolean("ads_removed", adFree).apply();
    }

    public static boolean isForceUpdate(Context context) {
        return context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).getBoolean("force_update", false);
    }

    public static boolean shouldPromptRating(Context context) {
        // The cast requires the application context to be a TorrirelApplication; this returns true
        // until that instance's ratingPrompted flag is set.
        return !((TorrirelApplication) context.getApplicationContext()).ratingPrompted;
    }

    public static boolean isOpenBookFlagEnabled(Context context) {
        return !((TorrirelApplication) context.getApplicationContext()).openBookFlag;
    }

    public static String getLanguageCode(Context context) {
        // Defaults to "en"; LocaleToolbarActivity builds a Locale from this code for every screen.
        return context.getSharedPreferences("userDataPrefs", Context.MODE_PRIVATE).getString("language_preference", "en");
    }

    public static int getAlarmHour(Context context) {
        // The reminder defaults to 20:00 when nothing is stored, because hour and minute are
        // separate keys defaulting to 20 and 0.
        return context.getSharedPreferences("alarm_prefs", Context.MODE_PRIVATE).getInt("alarm_hour", 20);
    }

    public static int getAlarmMinute(Context context) {
        return context.getSharedPreferences("alarm_prefs", Context.MODE_PRIVATE).getInt("alarm_min", 0);
    }

    public static void saveOrientation(Context context, String orientation) {
        context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit().putString("orientation", orientation).apply();
    }

    /**
     * Saved books tab: a SavedBookSortField ordinal.
     */
    public static int getSortOrder(Context context) {
        // The value is an ordinal, so reordering the enum constants changes which sort a saved
        // value selects; the default 0 selects the first constant.
        return context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).getInt("downloads_sort", 0);
    }

    public static void setSortOrder(Context context, int order) {
        context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit().putInt("downloads_sort", order).apply();
    }

    /**
     * Audiobooks tab: an AudioBookSortField ordinal.
     */
    public static int getAudioBookSortOrder(Context context) {
        return context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).getInt("audio_books_sort", 0);
    }

    public static void saveAudioBookSortOrder(Context context, int order) {
        context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit().putInt("audio_books_sort", order).apply();
    }

    /**
     * Local files tab: a LocalFileSortField ordinal.
     */
    public static int getSortField(Context context) {
        return context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).getInt("local_files_sort", 0);
    }

    public static void saveSortField(Context context, int field) {
        context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit().putInt("local_files_sort", field).apply();
    }
}
