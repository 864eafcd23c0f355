/*
 * Shows a single-choice list of languages and stores the code of the checked row under
 * "language_preference" in the "userDataPrefs" preferences. On start the stored code is read and
 * its row is checked. Tapping a row checks it and saves at once. The select menu action saves
 * again, posts a LanguageChangedEvent on the default EventBus and closes the screen. Rows are
 * turned into codes by position, so the R.array.menu_language entries must be in the same order as
 * AppConfig.Language.VALUES.
 */
package com.torrirel.download.free.ebooks.reader.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.ads.base.LocaleToolbarActivity;
import app.audio.events.LanguageChangedEvent;
import app.db.AppConfig;
import app.download.util.SortPreferences;

import com.torrirel.download.free.ebooks.reader.R;

import org.greenrobot.eventbus.EventBus;

public class LanguageSettings extends LocaleToolbarActivity implements AdapterView.OnItemClickListener {
    /**
     * The stored language code. It is set in setupUi before setupLanguageList calls equals on it.
     */
    public String selectedLanguage;
    public ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupUi();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_language_setting, menu);
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The row is checked by hand before saving so that getCheckedItemPosition in
        // saveLanguagePreference reads the tapped row.
        listView.setItemChecked(position, true);
        saveLanguagePreference();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();

        switch (itemId) {
            case android.R.id.home:
                try {
                    onBackPressed();
                    return true;
                } catch (IllegalStateException e) {
                    // If going back throws IllegalStateException, the item is reported as not
                    // handled.
                    return false;
                }

            case R.id.select_language:
                saveLanguagePreference();
                // Saves the choice first, then posts a LanguageChangedEvent, then closes.
                EventBus.getDefault().post(new LanguageChangedEvent());
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void setupUi() {
        setContentView(R.layout.activity_language_settings);
        setupToolbar();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.title_activity_language_settings));
        }

        // This read must come before setupLanguageList, which compares against it.
        selectedLanguage = SortPreferences.getLanguageCode(this);
        setupLanguageList();
    }

    public void setupLanguageList() {
        listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(new ArrayAdapter(this,
                android.R.layout.simple_list_item_checked, getResources().getStringArray(R.array.menu_language)));
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(this);

        // Only EN is matched. Any other stored code checks the HI row. The row index is the enum
        // ordinal, so with EN at ordinal 0 the first row is checked.
        if (selectedLanguage.equals(AppConfig.Language.EN.code)) {
            listView.setItemChecked(AppConfig.Language.EN.ordinal(), true);
        } else {
            listView.setItemChecked(AppConfig.Language.HI.ordinal(), true);
        }
    }

    public void saveLanguagePreference() {
        // The checked position indexes VALUES directly, so row n stores the code of the n-th
        // language. setupLanguageList always checks a row before any save can run.
        final int position = listView.getCheckedItemPosition();
        final String code = AppConfig.Language.VALUES[position].code;
        SharedPreferences prefs = getSharedPreferences("userDataPrefs", Context.MODE_PRIVATE);
        // apply updates the in-memory preferences at once and writes to disk in the background.
        prefs.edit().putString("language_preference", code).apply();
    }
}
