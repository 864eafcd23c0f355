package com.torrirel.download.free.ebooks.reader;

import app.db.AppConfig;

import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.EventBus;

/**
 * The application of every test (robolectric.properties). Robolectric creates a new application for
 * each test in the same class loader, where the static Picasso and EventBus instances of the
 * previous test are still set; a real process starts with neither.
 */
public class TestTorrirelApplication extends TorrirelApplication {

    @Override
    public void onCreate() {
        try {
            java.lang.reflect.Field picasso = Picasso.class.getDeclaredField("singleton");
            picasso.setAccessible(true);
            picasso.set(null, null);
            java.lang.reflect.Field eventBus = EventBus.class.getDeclaredField("defaultInstance");
            eventBus.setAccessible(true);
            eventBus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // No test talks to the real backend: until a test starts its catalog server, requests go
        // to a closed port on this machine.
        AppConfig.BACKEND_URL = "http://127.0.0.1:1/v2/";
        super.onCreate();
    }
}
