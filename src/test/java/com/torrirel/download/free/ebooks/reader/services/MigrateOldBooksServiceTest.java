/*
 * Runs MigrateOldBooksService over three old book folders on external storage and checks which
 * files become saved-book rows. A local CatalogServer is started and its address set as
 * AppConfig.BACKEND_URL before the service starts. The service works on the AsyncTask pool, so the
 * test waits for the last expected row and an idle pool before reading the database. Books 84 and
 * 1342 end up as rows with their cover paths, and a count of 2 shows unknown.epub is not saved.
 */
package com.torrirel.download.free.ebooks.reader.services;

import static com.torrirel.download.free.ebooks.reader.Await.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import com.ebooks.reader.data.db.SavedBook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.ThreadPoolExecutor;

import app.db.AppConfig;
import app.db.AppUtils;
import catalog.CatalogServer;

@RunWith(RobolectricTestRunner.class)
public class MigrateOldBooksServiceTest {

    @Test
    public void oldBooksMoveToTheSavedBooks() throws Exception {
        CatalogServer server = new CatalogServer();
        // Port 0 lets the server take any free port; start returns the URL the migration then uses
        // as its backend.
        AppConfig.BACKEND_URL = server.start(0);
        try {
            Context context = RuntimeEnvironment.getApplication();
            File v28 = new File(Environment.getExternalStorageDirectory(), "Torrirel ebooks");
            File v31 = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                    "torrirel/books");
            v28.mkdirs();
            v31.mkdirs();
            // The pg prefix is expected to be dropped, so this file is later found as book id 84.
            new File(v28, "pg84.epub").createNewFile();
            File pride = new File(v31, "1342.epub");
            pride.createNewFile();
            new File(v31, "unknown.epub").createNewFile();
            // A v30 "folder" that cannot be listed is passed over.
            File v30 = new File(Environment.getExternalStorageDirectory(), "torrirel/books");
            v30.getParentFile().mkdirs();
            v30.createNewFile();

            Robolectric.buildService(MigrateOldBooksService.class, new Intent()).create().startCommand(0, 1);
            // The migration runs as an AsyncTask: wait for its last book and for the task to end.
            ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
            // Waiting only for row 1342 could read before the task ends; also requiring no active
            // pool threads means every file, unknown.epub included, has been handled.
            await(() -> AppUtils.findSavedBook(context, "1342") != null && pool.getActiveCount() == 0);

            SavedBook frankenstein = AppUtils.findSavedBook(context, "84");
            assertEquals("Frankenstein", frankenstein.getTitle());
            // The space in the v28 folder name appears URL-encoded in the stored image path, next
            // to the epub in that folder.
            assertTrue(frankenstein.imagePath.endsWith("Torrirel%20ebooks/pg84.jpg"));
            SavedBook prideBook = AppUtils.findSavedBook(context, "1342");
            assertEquals(Uri.fromFile(pride).toString(), prideBook.getFilePath());
            // For v31 the cover goes to an images folder beside the books folder.
            assertTrue(prideBook.imagePath.endsWith("torrirel/images/1342.jpg"));
            // Migration leaves the read date unset.
            assertNull(prideBook.lastReadDate);
            assertEquals(2, AppUtils.getSavedBookDao(context).count());
        } finally {
            // Stopped in finally so a failed assertion still releases the port.
            server.stop();
        }
    }
}
