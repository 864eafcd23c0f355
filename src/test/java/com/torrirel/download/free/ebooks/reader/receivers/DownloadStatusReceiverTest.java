/*
 * Checks that DownloadStatusReceiver, handed a download-complete broadcast, finds the saved book
 * whose download id matches, stores the download's destination Uri and a download date on it, and
 * shows a toast with the title. The download is queued in Robolectric's DownloadManager and marked
 * successful there, so the receiver sees a finished download for that id.
 */
package com.torrirel.download.free.ebooks.reader.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ebooks.reader.data.db.SavedBook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.db.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class DownloadStatusReceiverTest {

    @Test
    public void finishedDownloadIsSavedWithItsFile() {
        Context context = RuntimeEnvironment.getApplication();
        Uri file = Uri.fromFile(new File(context.getFilesDir(), "84.epub"));
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse("https://books.example/84.epub"))
                .setTitle("Frankenstein").setDestinationUri(file);
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        long downloadId = dm.enqueue(request);
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The row is keyed by book id 84 and linked to the download only by downloadId; its file
        // path and download date start null, and the receiver must fill them.
        SavedBook book = new SavedBook(null, "Frankenstein", null, null, "Mary Shelley", null, downloadId, null, "84",
                false, null, 0);
        AppUtils.saveSavedBook(context, book);

        // onReceive is called directly with the same id in EXTRA_DOWNLOAD_ID, so no real broadcast
        // is sent.
        new DownloadStatusReceiver().onReceive(context, new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, downloadId));

        SavedBook saved = AppUtils.findSavedBook(context, "84");
        assertEquals(file.toString(), saved.getFilePath());
        assertNotNull(saved.getDownloadDate());
        assertEquals("Frankenstein downloaded", ShadowToast.getTextOfLatestToast());
    }
}
