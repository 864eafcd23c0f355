/*
 * Drives the settings screen under Robolectric: each test builds real activities, calls or clicks
 * a settings entry, idles the main looper so posted work runs, then reads the started intent, the
 * saved preferences or the recreated views. The purchase tests swap the static PlayStore.instance
 * and AdBillingActivity.base64PublicKey, and restoreStore resets both after every test. PaidStore
 * answers paid with purchase data signed by an RSA key made in the test, and the test expects
 * ad-free only when the app holds the matching public key and the signature fits the data.
 */
package com.torrirel.download.free.ebooks.reader.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.ads.base.AdBillingActivity;
import app.download.util.SortPreferences;

import com.torrirel.download.free.ebooks.reader.R;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import store.PlayStore;

/**
 * Settings: its rows, the web pages, the language switch and the remove-ads purchase.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * The running test application; started activities are recorded on its shadow, which next
     * reads from.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs everything queued on the main looper first, so any startActivity a handler posted has
     * happened, then pops the oldest intent not yet taken; Robolectric returns null when nothing
     * was started, so a missing screen fails with a NullPointerException in the caller.
     */
    private Intent next() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * The static store and key outlive the test method, so a PaidStore or key set in one test
     * would otherwise decide the purchase state of the next.
     */
    @After
    public void restoreStore() {
        PlayStore.instance = new PlayStore();
        AdBillingActivity.base64PublicKey = "";
    }

    @Test
    public void rowsOpenTheirScreens() {
        // setup() runs create, start, resume and visible, so the rows are laid out before they are
        // read.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("1.0", ((TextView) settings.findViewById(R.id.desc_build_version)).getText().toString());
        // Handlers are called straight with a null view; the test relies on them not reading it.
        settings.onLanguage(null);
        assertEquals(LanguageSettings.class.getName(), next().getComponent().getClassName());
        settings.onReminder(null);
        assertEquals(ReminderActivity.class.getName(), next().getComponent().getClassName());
        settings.onRateApp(null);
        assertEquals("market://details?id=" + app.getPackageName(), next().getDataString());
        settings.onShareApp(null);
        // Sharing goes through a chooser, whose own intent carries the real ACTION_SEND intent in
        // EXTRA_INTENT.
        Intent share = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(settings.getString(R.string.property_host_domain)));
    }

    @Test
    public void webPageShowsUrlAndTitle() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.onPrivacyPolicy(null);
        Intent page = next();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // The extra key urlToOpen is what ties the settings row to WebViewActivity.
        assertEquals("https://books-site.example/privacy-policy/", page.getStringExtra("urlToOpen"));

        // The captured intent is fed back in, so WebViewActivity sees the same url extra it would
        // get from Settings.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        assertEquals(settings.getString(R.string.title_privacy_policy), web.getSupportActionBar().getTitle());
        // The shadow WebView records the last loadUrl call instead of fetching anything.
        assertEquals("https://books-site.example/privacy-policy/", shadowOf(web.webView).getLastLoadedUrl());
    }

    @Test
    public void languageSwitchRecreatesHomeAndSettingsInHindi() {
        // Home and Settings are built and left resumed before the switch, because the test checks
        // that both already-open screens are recreated in the new language.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        Activity oldSettings = settings.get();
        assertEquals("English", ((TextView) oldSettings.findViewById(R.id.desc_language)).getText().toString());

        LanguageSettings language = Robolectric.buildActivity(LanguageSettings.class).setup().get();
        ListView list = language.listView;
        // Row 1 is the second entry of the language list, which the test expects to be Hindi with
        // code hi; the click only selects it.
        list.performItemClick(list.getChildAt(1), 1, 1);
        // The select action confirms the choice; clickMenuItem returns true only if the activity
        // handled the item.
        assertTrue(shadowOf(language).clickMenuItem(R.id.select_language));
        // Idling lets the posted recreation of the open activities run before they are inspected.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("hi", SortPreferences.getLanguageCode(app));
        assertTrue(language.isFinishing());
        // The controller now holds a new instance, which shows Settings was recreated rather than
        // just relabelled.
        assertNotSame(oldSettings, settings.get());
        assertEquals("हिन्दी", ((TextView) settings.get().findViewById(R.id.desc_language)).getText().toString());
        assertEquals("सेटिंग्स", settings.get().getSupportActionBar().getTitle());
        assertEquals("सभी देखें",
                ((TextView) home.get().findViewById(R.id.button_goto_free_classics)).getText().toString());
    }

    @Test
    public void removeAdsAnsweredUnpaid() {
        // No store is swapped in here, so the default PlayStore restored after each test answers
        // this purchase unpaid.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.container_remove_ads).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(SortPreferences.isAdFree(app));
        // adsPending stays false after an unpaid answer; the verified-purchase test expects it
        // true.
        assertFalse(settings.adsPending);

        // Home offers the purchase once the store has answered; ads stay on.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, home.removeAdsButton.getVisibility());
        home.removeAdsButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(SortPreferences.isAdFree(app));
        assertNotNull(home.nativeAd);
    }

    /** A store that answers paid, with purchase data signed by a key made here. */
    private static class PaidStore extends PlayStore {
        /**
         * Shared with the test: the private half signs here, and the public half is what the test
         * may hand the app as base64PublicKey.
         */
        private final KeyPair keys;
        /**
         * When false the data is signed with a trailing space added, so the signature sent no
         * longer matches the data sent.
         */
        private final boolean signCorrectly;

        PaidStore(KeyPair keys, boolean signCorrectly) {
            this.keys = keys;
            this.signCorrectly = signCorrectly;
        }

        /**
         * Replaces the store's reply: signs the purchase JSON with SHA1withRSA and passes paid,
         * the JSON and the Base64 signature to the listener, the three values the app checks
         * before turning ad-free on.
         */
        @Override
        protected void answer(PurchaseListener listener) {
            try {
                String data = "{\"productId\":\"remove_ads\",\"purchaseState\":0}";
                Signature signature = Signature.getInstance("SHA1withRSA");
                signature.initSign(keys.getPrivate());
                signature.update((signCorrectly ? data : data + " ").getBytes());
                listener.onPurchaseResult(true, data, Base64.getEncoder().encodeToString(signature.sign()));
            } catch (Exception e) {
                // A crypto failure fails the test at once rather than passing for an unpaid
                // answer.
                throw new AssertionError(e);
            }
        }
    }

    @Test
    public void adFreeOnlyForAVerifiedPurchase() throws Exception {
        // A fresh 2048-bit RSA pair is made on each run, and the three cases below share it.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();

        // Paid, but the app holds no key: ads stay.
        PlayStore.instance = new PaidStore(keys, true);
        // Building and setting up Settings is enough to get the store's answer; no click is
        // needed.
        Robolectric.buildActivity(SettingsActivity.class).setup();
        assertFalse(SortPreferences.isAdFree(app));

        // A signature that does not match the data: ads stay.
        AdBillingActivity.base64PublicKey = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
        PlayStore.instance = new PaidStore(keys, false);
        Robolectric.buildActivity(SettingsActivity.class).setup();
        assertFalse(SortPreferences.isAdFree(app));

        // Same key and a correct signature: the only case expected to turn ad-free on.
        PlayStore.instance = new PaidStore(keys, true);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertTrue(SortPreferences.isAdFree(app));
        assertTrue(settings.adsPending);
        // Opened again, the buyer's Settings start without the remove-ads row.
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(View.GONE, settings.findViewById(R.id.container_remove_ads).getVisibility());
    }
}
