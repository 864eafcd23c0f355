/*
 * Checks the backend work the screens start. The launch screen must store the server's settings in
 * the "pushPrefs" and "app_prefs" preference files. The home screen must show a snackbar when the
 * backend cannot be reached, and fill its strips after the snackbar action is tapped once a server
 * is up. Each test sets AppConfig.BACKEND_URL itself, since no shared setup does it.
 */
package com.torrirel.download.free.ebooks.reader;

import static com.torrirel.download.free.ebooks.reader.Await.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import app.db.AppConfig;

import catalog.CatalogServer;

import com.torrirel.download.free.ebooks.reader.activities.HomeActivity;
import com.torrirel.download.free.ebooks.reader.activities.LaunchActivity;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BackendJobsTest {

    private CatalogServer server;

    @After
    public void stopServer() {
        // The server field is null when a test fails before starting one, as the second test
        // starts its server only partway through.
        if (server != null) server.stop();
    }

    @Test
    public void launchStoresTheServerSettings() throws Exception {
        server = new CatalogServer();
        AppConfig.BACKEND_URL = server.start(0);
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).create().get();
        // Cancelling the splash timer stops the hand-over to home, so only the settings request
        // runs.
        launch.splashTimer.cancel();
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences push = context.getSharedPreferences("pushPrefs", Context.MODE_PRIVATE);
        // The settings arrive off the main thread. The test waits until the version key is
        // written, then reads the other keys.
        await(() -> push.contains("current_version"));
        assertEquals(1, push.getInt("current_version", 0));
        SharedPreferences app = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
        // The test checks contains together with a default of true, so it passes only if the key
        // was stored and is false.
        assertTrue(app.contains("use_admob") && !app.getBoolean("use_admob", true));
        assertTrue(app.contains("force_update") && !app.getBoolean("force_update", true));
        assertTrue(app.getBoolean("use_audio_books", false));
        assertEquals("Audiobooks: listen to the classics, chapter by chapter.", app.getString("whats_new", ""));
    }

    @Test
    public void homeStripsComeFromTheServerAndRetryAfterAFailure() throws Exception {
        // Binding to port 0 picks a free port, and closing the socket leaves it unused. The first
        // request then fails, and the server later started on the same port answers the retry at
        // the same URL.
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        AppConfig.BACKEND_URL = "https://127.0.0.1:" + port + "/v2/";
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        await(() -> home.snackbar != null && home.snackbar.isShownOrQueued());
        assertTrue(home.freeClassicBooks.isEmpty());

        server = new CatalogServer();
        server.start(port);
        // Tapping the snackbar action sends the request again, this time to the running server.
        home.snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        await(() -> !home.freeClassicBooks.isEmpty() && !home.audioBooks.isEmpty());
        // The adapter count must match the list, which shows that the recycler was given the
        // loaded books.
        assertEquals(home.freeClassicBooks.size(), home.freeClassicsRecycler.getAdapter().getItemCount());
    }
}
