/*
 * Runs a two-step tutorial screen for the reader, driven by one button. The first tap swaps the
 * background to a second image; the next tap closes the screen, first opening the book in FBReader
 * when the launching intent carried a data URI. clickCount records which step is showing, and
 * bookUri decides how the last step ends.
 */
package com.torrirel.download.free.ebooks.reader.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.torrirel.download.free.ebooks.reader.R;

import org.geometerplus.android.fbreader.FBReader;

public class ReaderTutorialActivity extends Activity implements View.OnClickListener {

    private RelativeLayout container;
    private int clickCount;
    private Uri bookUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        clickCount = 0;
        setContentView(R.layout.activity_reader_tutorial);

        findViewById(R.id.button_ok_got_it_reader_tutorial).setOnClickListener(this);

        container = (RelativeLayout) findViewById(R.id.container_reader_tutorial);

        // bookUri stays null when the intent has no data, so the second tap only closes the
        // screen.
        if (getIntent().getData() != null) {
            bookUri = getIntent().getData();
        }
    }

    @Override
    public void onClick(View view) {
        // Step 0 always advances to step 1, whether or not a book was passed.
        if (clickCount == 0) {
            container.setBackgroundResource(R.drawable.background_reader_tutorial_menu_options);
            clickCount = 1;
        }
        else if (bookUri == null && clickCount == 1) {
            finish();
        }
        else if (bookUri != null && clickCount == 1) {
            //start the FBReader Activity
            startActivity(new Intent(this, FBReader.class).setData(bookUri)
                    .setAction(Intent.ACTION_VIEW));
            finish();
        }
    }
}
