/*
 * Shared setup for screen tests: a new catalog server and BACKEND_URL for each test, mounted
 * external storage, and the application. Helpers build ContainerActivity intents, read the next
 * started activity and fetch the fragment in the container.
 */
package com.torrirel.download.free.ebooks.reader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import androidx.fragment.app.Fragment;

import app.db.AppConfig;

import catalog.CatalogServer;

import com.torrirel.download.free.ebooks.reader.activities.ContainerActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Screens against the local catalog server, started for each test, with mounted storage.
 */
public abstract class CatalogTestBase {

    protected CatalogServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        server = new CatalogServer();
        AppConfig.BACKEND_URL = server.start(0);
        // Storage is reported as mounted, so screens that check the storage state see it as
        // available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * The intent carries the fragment type and one string extra, under the key the caller chooses.
     */
    protected static Intent container(int type, String key, String value) {
        return new Intent(RuntimeEnvironment.getApplication(), ContainerActivity.class)
                .putExtra("fragment_type", type).putExtra(key, value);
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Fragment> T shown(ContainerActivity activity) {
        // The cast is unchecked, so a wrong T only fails at the caller's assignment. If the
        // container holds no fragment, the result is null.
        return (T) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }
}
