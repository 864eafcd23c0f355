package com.torrirel.download.free.ebooks.reader;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/**
 * Waits for work that ends on the main looper, such as a server's answer (20 s at most).
 */
public final class Await {

    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * The LAST_READ_DATE stored in a row (0 for none). Opening a book saves it on a thread of its
     * own; tests wait for it before they change the row again.
     */
    public static long storedReadDate(String table, long id) {
        Cursor cursor = ((TorrirelApplication) RuntimeEnvironment.getApplication()).getDaoSession().getDatabase()
                .rawQuery("SELECT LAST_READ_DATE FROM " + table + " WHERE _id=?", new String[]{String.valueOf(id)});
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }
}
