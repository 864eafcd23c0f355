/*
 * Builds the settings screen: onCreate inflates the layout, configures the toolbar and fills in
 * the rows. Each row's onX(View) handler opens another screen, opens a page in WebViewActivity,
 * starts a share chooser or starts the remove-ads purchase. populateSettingsViews looks its rows
 * up by id, so it must run after setContentView. Recreating the activity runs onCreate again,
 * which is how the language row text is refreshed.
 */
package com.torrirel.download.free.ebooks.reader.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import app.db.AppConfig;
import app.db.AppUtils;
import app.ads.base.AdBillingActivity;
import app.audio.events.LanguageChangedEvent;
import app.download.util.SortPreferences;

import com.torrirel.download.free.ebooks.reader.R;

import org.greenrobot.eventbus.Subscribe;

/**
 * Settings screen: the rows call the public onX(View) handlers, and the screen rebuilds itself
 * when a LanguageChangedEvent arrives.
 */
public class SettingsActivity extends AdBillingActivity {

    /**
     * Returns 0 for every ad format passed in.
     */
    @Override
    public int getAdUnitResId(int adFormat) {
        return 0;
    }

    public void populateSettingsViews() {
        View viewRemoveAds = findViewById(R.id.container_remove_ads);
        // adsPending is inherited from AdBillingActivity. When it is set, the remove-ads row is
        // hidden; otherwise the row keeps the visibility given in the layout.
        if (adsPending) {
            viewRemoveAds.setVisibility(View.GONE);
        }

        // Only the English language code selects the English description. Every other stored code,
        // whatever it is, shows the Hindi message.
        if (SortPreferences.getLanguageCode(this).equals(AppConfig.Language.EN.code)) {
            TextView descLanguage = (TextView) findViewById(R.id.desc_language);
            descLanguage.setText(getResources().getString(R.string.message_language_english));
        } else {
            TextView descLanguage = (TextView) findViewById(R.id.desc_language);
            descLanguage.setText(getResources().getString(R.string.message_language_hindi));
        }

        TextView descBuildVersion = (TextView) findViewById(R.id.desc_build_version);

        // The version name is read from this app's own package info. A NameNotFoundException is
        // rethrown as an unchecked exception, so a failure here stops onCreate.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            descBuildVersion.setText(version);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * The url and title go under the "urlToOpen" and "title" keys, which WebViewActivity reads in
     * its onCreate. The keys must stay the same in both places.
     */
    public void openWebPage(String urlToOpen, String title) {
        Intent webViewIntent = new Intent(this, WebViewActivity.class);
        webViewIntent.putExtra("urlToOpen", urlToOpen);
        webViewIntent.putExtra("title", title);
        startActivity(webViewIntent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        setupToolbar();
        populateSettingsViews();
        // When no action bar is set, the null check skips the up arrow and the title.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.title_activity_settings));
        }
    }

    /**
     * Any LanguageChangedEvent rebuilds the whole activity so every row is populated again.
     */
    @Subscribe
    public void onEventMainThread(LanguageChangedEvent event) {
        recreate();
    }

    public void onFAQ(View v) {
        openWebPage("https://books-site.example/faq/", getString(R.string.title_faq));
    }

    public void onLanguage(View v) {
        startActivity(new Intent(this, LanguageSettings.class));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar up arrow behaves like the back button. If the dispatcher throws
            // IllegalStateException, the item is reported as not handled and super is not called.
            case android.R.id.home: {
                try {
                    getOnBackPressedDispatcher().onBackPressed();
                    return true;
                }
                catch (IllegalStateException e) {
                    return false; // nothing to do
                }
            }
        }

        return super.onOptionsItemSelected(item);
    }

    public void onPrivacyPolicy(View v) {
        openWebPage("https://books-site.example/privacy-policy/", getString(R.string.title_privacy_policy));
    }

    public void onRateApp(View v) {
        AppUtils.openPlayStore(this);
    }

    public void onReminder(View view) {
        startActivity(new Intent(this, ReminderActivity.class));
    }

    public void onRemoveAds(View v) {
        purchaseRemoveAds();
    }

    /**
     * Shares plain text made of the app description, a newline and the host domain string, with
     * the app name as subject. If no activity can take the chooser intent, a toast is shown and
     * the exception goes no further.
     */
    public void onShareApp(View view) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        String hostDomain = getString(R.string.property_host_domain);
        String shareText = getString(R.string.message_app_description_alt)
                + "\n" + hostDomain;
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.message_app_name));
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        try {
            startActivity(Intent.createChooser(intent, getString(R.string.title_share_via)));
        }
        catch (ActivityNotFoundException e) {
            AppUtils.showToast(this, getString(R.string.error_no_sharing_activity));
        }
    }

    public void onTerms(View v) {
        openWebPage("https://books-site.example/terms-of-use/", getString(R.string.title_terms));
    }
}
