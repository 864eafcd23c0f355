// Stand-in for the FBReader engine's settings screen: lists the reader's current options.
package org.geometerplus.android.fbreader.preferences;

import android.os.Bundle;
import android.widget.TextView;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.library.ZLibrary;

/**
 * Lists three options as read-only text and never reads a SCREEN_KEY extra, while FBReader's
 * settings screen lets the user edit its options.
 */
public class PreferenceActivity extends ZLPreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final TextView view = new TextView(this);
        final int padding = (int) (16 * getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        final StringBuilder text = new StringBuilder();
        final FBReaderApp reader = FBReaderApp.Instance();
        if (reader != null) {
            text.append("Font size: ").append(reader.ViewOptions.FontSize.getValue()).append('\n');
            text.append("Colour profile: ").append(reader.ViewOptions.ColorProfileName.getValue()).append('\n');
        }
        text.append("Screen orientation: ").append(ZLibrary.Instance().getOrientationOption().getValue());
        view.setText(text);
        setContentView(view);
    }
}
