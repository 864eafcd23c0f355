/*
 * Launches the app from its launch screen against a running catalog server and follows the intent
 * it starts into the home screen. It then waits for the free classics list and prints the visible
 * home text and the two list sizes. The server is stopped even when a step throws.
 */
package com.torrirel.download.free.ebooks.reader;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.db.AppConfig;

import catalog.CatalogServer;

import com.torrirel.download.free.ebooks.reader.activities.HomeActivity;
import com.torrirel.download.free.ebooks.reader.activities.LaunchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Not a test: starts the app from its launcher against the local catalog server and prints what
 * the home screen shows (README, "Start the app"), on the app's own application class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TorrirelApplication.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        CatalogServer server = new CatalogServer();
        // The backend address is replaced before the launch screen is built, so the app's first
        // requests already go to this server.
        AppConfig.BACKEND_URL = server.start(0);
        try {
            Robolectric.buildActivity(LaunchActivity.class).setup();
            Intent home = AppStartTest.awaitNextActivity(20000);
            HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
            // Polls at most 100 times, 50 ms apart (about five seconds), running queued
            // main-thread work each round. Printing goes ahead after that even if the list is
            // still empty.
            for (int i = 0; i < 100 && activity.freeClassicBooks.isEmpty(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            System.out.println("== " + activity.getClass().getSimpleName() + " ==");
            print(activity.getWindow().getDecorView());
            System.out.println("Free classics: " + activity.freeClassicBooks.size()
                    + ", audiobooks: " + activity.audioBooks.size());
        } finally {
            server.stop();
        }
    }

    /**
     * Walks the tree depth-first and prints each non-empty TextView. A view that is not VISIBLE is
     * skipped together with all its children.
     */
    static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
