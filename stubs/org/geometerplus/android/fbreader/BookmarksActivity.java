// Stand-in for the FBReader engine's bookmarks screen: shows the bookmark it was given.
package org.geometerplus.android.fbreader;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import org.geometerplus.android.fbreader.api.FBReaderIntents;

public class BookmarksActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final TextView view = new TextView(this);
        final int padding = (int) (16 * getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        // Shows one bookmark from the extras, unlike FBReader's screen listing all bookmarks.
        view.setText("Page " + getIntent().getIntExtra(FBReaderIntents.BOOKMARK_PAGE_KEY, 0) + "\n"
                + getIntent().getStringExtra(FBReaderIntents.BOOKMARK_TEXT_KEY));
        setContentView(view);
    }
}
