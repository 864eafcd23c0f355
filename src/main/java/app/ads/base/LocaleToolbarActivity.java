package app.ads.base;

import android.content.Context;
import android.content.res.Configuration;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.download.util.SortPreferences;

import com.torrirel.download.free.ebooks.reader.R;

import java.util.Locale;

/**
 * Base of the plain screens: the toolbar as action bar, and the language the user chose in
 * LanguageSettings.
 */
public class LocaleToolbarActivity extends AppCompatActivity {

    /**
     * The context in the saved language ("language_preference" of "userDataPrefs").
     */
    public static Context withSavedLocale(Context base) {
        Locale locale = new Locale(SortPreferences.getLanguageCode(base));
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        configuration.setLocale(locale);
        return base.createConfigurationContext(configuration);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(withSavedLocale(base));
    }

    public void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
    }
}
