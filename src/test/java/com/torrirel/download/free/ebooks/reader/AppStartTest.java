/*
 * Checks the app's start. The application must already give a DAO session, and the launch screen
 * must set appLaunched. After its splash timer, the launch screen must start HomeActivity and
 * finish itself, and home must then show the library card. awaitNextActivity is public and static
 * so other tests can wait for a started activity the same way.
 */
package com.torrirel.download.free.ebooks.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.torrirel.download.free.ebooks.reader.activities.HomeActivity;
import com.torrirel.download.free.ebooks.reader.activities.LaunchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** Waits for the splash timer (1.5 s, on its own thread) to start the home screen. */
    public static Intent awaitNextActivity(long millis) throws InterruptedException {
        // The loop polls every 50 ms. Each pass runs pending main-looper tasks so that a start
        // posted there can happen, then takes the next started intent. It gives null if none
        // appears before the deadline.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void launchHandsOverToHome() throws Exception {
        TorrirelApplication app = (TorrirelApplication) RuntimeEnvironment.getApplication();
        assertNotNull(app.getDaoSession().getSavedBookDao());

        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertTrue(app.appLaunched);
        // The 20 s limit is only a ceiling, because the wait returns as soon as the intent
        // appears.
        Intent next = awaitNextActivity(20000);
        assertNotNull(next);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launch.isFinishing());

        // Building HomeActivity from the captured intent starts it with the same extras the launch
        // screen sent.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        assertEquals(View.VISIBLE, home.findViewById(R.id.goto_books_library_card_view).getVisibility());
    }
}
