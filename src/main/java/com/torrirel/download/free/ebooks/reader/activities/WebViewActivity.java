/*
 * Shows one web page in a WebView under a toolbar. The toolbar title comes from the "title" intent
 * extra and the page from the "urlToOpen" extra. When the first page finishes loading, the
 * progress bar is hidden and the WebView is made visible.
 */
package com.torrirel.download.free.ebooks.reader.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import app.ads.base.LocaleToolbarActivity;

import com.torrirel.download.free.ebooks.reader.R;

public class WebViewActivity  extends LocaleToolbarActivity {

    public ProgressBar progressBar;
    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        setupToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra("title"));

        webView = (WebView) findViewById(R.id.webkit_faq);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        // onPageFinished can fire more than once for a single load. The visibility check means the
        // swap happens only while the WebView is not yet visible.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (webView.getVisibility() != View.VISIBLE) {
                    progressBar.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                }
            }
        });
        webView.loadUrl(getIntent().getStringExtra("urlToOpen"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow acts as back. An IllegalStateException from the dispatcher reports the
            // item as unhandled.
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
}
