/*
 * Runs the app's home screen. On creation it wires up click listeners and fills three "continue"
 * cards from the local database: the newest saved book, the newest audiobook and the newest local
 * file. It then fetches a discover feed over the network into two horizontal lists. The network
 * result comes back through DiscoverCallback, which either fills the lists or shows a snackbar
 * whose retry action loads again. EventBus subscriptions refresh the matching card when progress
 * or book data changes. Native ads, permission results, back-press exit and deep links from the
 * launching or a new intent are also handled here.
 */
package com.torrirel.download.free.ebooks.reader.activities;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.android.material.snackbar.Snackbar;
import com.ebooks.reader.data.db.AudioBook;
import com.torrirel.download.free.ebooks.AudioBookDao;
import com.ebooks.reader.data.db.SavedBook;
import com.ebooks.reader.data.db.LocalFile;
import com.torrirel.download.free.ebooks.LocalFileDao;
import com.torrirel.download.free.ebooks.SavedBookDao;
import app.db.AppConfig;
import app.db.AppUtils;
import com.torrirel.download.free.ebooks.reader.TorrirelApplication;
import com.torrirel.download.free.ebooks.reader.R;
import app.ui.adapter.FixedWidthAudioBookAdapter;
import app.ui.adapter.FixedWidthBookAdapter;
import app.ads.base.AdBillingActivity;
import app.ads.base.HomePermissions;
import app.audio.events.BookChangedEvent;
import app.audio.events.ItemListEvent;
import app.audio.events.LanguageChangedEvent;
import app.audio.details.AudioBookDetailsFragment;
import app.audio.details.BookDetailsFragment;
import app.audio.details.LocalFilesFragment;
import app.ui.update.UpdateDialogFragment;
import com.torrirel.download.free.ebooks.reader.gson.AudioBookGson;
import com.torrirel.download.free.ebooks.reader.gson.Book;
import com.torrirel.download.free.ebooks.reader.gson.Discover;
import app.network.BackendClient;
import app.download.util.NativeAdLoader;
import com.torrirel.download.free.ebooks.reader.utils.PreferenceUtils;
import com.torrirel.download.free.ebooks.reader.web.BackendService;

import org.greenrobot.greendao.query.QueryBuilder;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.android.fbreader.events.ReadProgressEvent;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import permissions.dispatcher.RuntimePermissions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Permission request results are passed on to HomePermissions in onRequestPermissionsResult, which
 * may lead to the granted or denied hooks below.
 */
@RuntimePermissions
public class HomeActivity extends AdBillingActivity implements
        View.OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback, NativeAdListener {


    /**
     * The class is static, so it holds no hidden reference to the activity. The weak reference
     * lets a destroyed activity be collected while a request is still running, and each callback
     * does nothing once the reference is cleared.
     */
    public static class DiscoverCallback implements Callback<Discover> {
        public WeakReference<HomeActivity> activityRef;

        public DiscoverCallback(HomeActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onFailure(Call<Discover> call, Throwable t) {
            HomeActivity activity = activityRef.get();
            if (activity != null) {
                hideProgressBar(activity);
                // The throwable's message becomes the snackbar text, and the snackbar's retry
                // action starts the whole load again.
                activity.showErrorSnackbar(t.getMessage());
            }
        }

        @Override
        public void onResponse(Call<Discover> call, Response<Discover> response) {
            HomeActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                hideProgressBar(activity);
                // A non-2xx response has no usable body, so the message is built from the response
                // by AppUtils.getErrorMessage instead.
                if (response.isSuccessful()) {
                    activity.showDiscover(response.body());
                } else {
                    activity.showErrorSnackbar(AppUtils.getErrorMessage(response));
                }
            }
        }
    }

    /**
     * Holds 0 or 1. The first back press sets it to 1, and a delayed runnable sets it back to 0
     * after 2.5 seconds.
     */
    public int backPressCount = 0;
    /**
     * Stops the update dialog from being shown a second time by this activity instance.
     */
    public boolean updateDialogShown = false;
    /**
     * Keeps the most recent error snackbar so that onDestroy can dismiss it.
     */
    public Snackbar snackbar;
    /**
     * These helpers take the activity as a parameter so that the static DiscoverCallback can call
     * them through its weak reference.
     */
    public static void showProgressBar(HomeActivity activity) {
        activity.progressBar.setVisibility(View.VISIBLE);
    }
    public static void hideProgressBar(HomeActivity activity) {
        activity.progressBar.setVisibility(View.GONE);
    }
    public ScrollView scrollView;
    public ProgressBar progressBar;
    public RecyclerView freeClassicsRecycler;
    public RecyclerView audioBooksRecycler;
    public FixedWidthBookAdapter discoverAdapter;
    public FixedWidthAudioBookAdapter audioBookAdapter;
    /**
     * These lists are the backing data the adapters were built with in onCreate. showDiscover
     * appends to these same instances, so replacing the lists would break the link to the
     * adapters.
     */
    public List<Book> freeClassicBooks = new ArrayList<>();
    public List<AudioBookGson> audioBooks = new ArrayList<>();
    public DisplayMetrics displayMetrics;
    public View lastReadCard;
    public View lastListenCard;
    public View localFileCard;
    public View booksLibraryCard;
    public View audioLibraryCard;
    public View audioBooksTitle;
    public View freeClassicsTitle;
    public ImageView savedBookCover;
    public TextView savedBookTitle;
    public TextView savedBookAuthor;
    public NumberProgressBar savedBookProgress;
    public ImageView localFileCover;
    public TextView localFileTitle;
    public TextView localFileAuthor;
    public NumberProgressBar localFileProgress;
    public ImageView audioBookCover;
    public TextView audioBookTitle;
    public TextView audioBookAuthor;
    /**
     * Each of these holds the newest database row set by its update*Card method, or null when that
     * table is empty. The click handlers and open methods read them.
     */
    public SavedBook lastSavedBook;
    public AudioBook lastAudioBook;
    public LocalFile lastLocalFile;
    /**
     * Non-null only while ads are on. onAdLoaded compares the loaded ad against this field to
     * ignore callbacks from an ad it no longer holds.
     */
    public NativeAd nativeAd;
    public View nativeAdContainer;
    public TextView adTitle;
    public MediaView adMediaView;
    public LinearLayout adChoicesContainer;
    public TextView adBody;
    public Button adCallToActionButton;
    public View removeAdsButton;

    /**
     * An explicit "action_open" intent, with its book_id and track_no extras, takes priority over
     * a data URI. track_no falls back to -1 when the extra is missing.
     */
    public final void handleAudioBookDeepLink() {
        if (getIntent().getAction() != null && !getIntent().getAction().isEmpty() &&
                getIntent().getAction().equals("action_open")) {
            String bookId = getIntent().getStringExtra("book_id");
            int trackNo = getIntent().getIntExtra("track_no", -1);
            AudioBookDetailsFragment.openBookAtTrack(bookId, trackNo, this);
        } else if (getIntent().getData() != null) {
            Uri data = getIntent().getData();
            try {
                // Path segment 3 is the section, segment 4 the book id
                String url = AppUtils.getSplitPart(data.toString(), "[/]", 3);
                // Only the free-audio-books section is handled here. handleBookDeepLink reacts to
                // free-books, and both run on every intent. The catch ignores URIs that are too
                // short to reach the segment index.
                if (url.equals("free-audio-books")) {
                    String bookId = AppUtils.getSplitPart(data.toString(), "[/]", 4);
                    AudioBookDetailsFragment.openBook(bookId, this);
                }
            } catch (ArrayIndexOutOfBoundsException ignored) {
            }
        }
    }

    /**
     * Called from onCreate and from onNewIntent after setIntent, so it always reads the intent
     * that is current at that moment.
     */
    public final void handleBookDeepLink() {
        if (getIntent().getData() != null) {
            Uri data = getIntent().getData();
            try {
                String url = AppUtils.getSplitPart(data.toString(), "[/]", 3);
                if (url.equals("free-books")) {
                    String bookId = AppUtils.getSplitPart(data.toString(), "[/]", 4);
                    BookDetailsFragment.launchBookDetails(bookId, this);
                }
            } catch (ArrayIndexOutOfBoundsException ignored) {
            }

        }
    }

    /**
     * Serves as the entry point for both the first load and the snackbar retry. When offline it
     * hides the spinner and offers a retry without sending any request.
     */
    public void loadHomeContent() {
        if (AppUtils.isNetworkAvailable(this)) {
            fetchHomeBooks();
        } else {
            progressBar.setVisibility(View.GONE);
            showErrorSnackbar(getString(R.string.error_network_alt));
        }
    }

    /**
     * Builds a new OkHttp client and Retrofit service on every call. ApiConfig is added as an
     * interceptor, and a 2097152-byte (2 MiB) HTTP cache lives in the app cache directory. The
     * call is enqueued asynchronously, and Retrofit delivers its result to DiscoverCallback on the
     * main thread.
     */
    public void fetchHomeBooks() {
        Context applicationContext = getApplicationContext();
        BackendClient.ApiConfig apiConfig = new BackendClient.ApiConfig(getApplicationContext(), true, true);
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        Cache cache = new Cache(applicationContext.getCacheDir(), 2097152);
        clientBuilder.addInterceptor(apiConfig);
        clientBuilder.cache(cache);
        OkHttpClient client = clientBuilder.build();
        BackendService service = new Retrofit.Builder()
                .baseUrl(AppConfig.BACKEND_URL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(BackendService.class);
        DiscoverCallback callback = new DiscoverCallback(this);
        service.getBooksHome().enqueue(callback);
    }

    /**
     * These are the permission outcome hooks. The first one resumes opening the saved book, and
     * the second one resumes opening the local file.
     */
    public void onStoragePermissionGranted() {
        openLastSavedBook();
    }

    public void onSecondStoragePermissionGranted() {
        openLastLocalFile();
    }

    /**
     * A denial and a "never ask again" both show the same long toast.
     */
    public void onStoragePermissionDenied() {
        Toast.makeText(this, R.string.message_external_storage_denied, Toast.LENGTH_LONG).show();
    }

    public void onStoragePermissionNeverAskAgain() {
        Toast.makeText(this, R.string.message_external_storage_denied, Toast.LENGTH_LONG).show();
    }

    /**
     * Expects lastSavedBook to be set; onClick checks this first. A null filePath means nothing is
     * downloaded, so the details screen opens instead of the reader.
     */
    public void openLastSavedBook() {
        if (lastSavedBook.filePath != null) {
            // The database still has a path, but the file may have been deleted from storage since
            // it was saved.
            if (AppUtils.fileExists(lastSavedBook.filePath)) {
                // The lastReadDate write runs off the main thread, and the reader starts without
                // waiting for it. This date is the column updateLastSavedBookCard sorts by.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        lastSavedBook.lastReadDate = new Date();
                        AppUtils.saveSavedBook(HomeActivity.this, lastSavedBook);
                    }
                }).start();
                Intent intent = new Intent(this, FBReader.class);
                intent.setData(Uri.parse(lastSavedBook.filePath));
                intent.setAction(Intent.ACTION_VIEW);
                // File type 1 marks a saved book. When the reader later posts a ReadProgressEvent
                // with type 1 and this id, the SavedBook record is updated.
                intent.putExtra("file_type", 1);
                intent.putExtra("book_db_id", lastSavedBook.id);
                startActivity(intent);
            } else {
                // Clearing filePath and saving it means the next tap takes the null-path branch
                // straight to the details screen.
                lastSavedBook.filePath = null;
                AppUtils.saveSavedBook(this, lastSavedBook);
                BookDetailsFragment.launchBookDetails(lastSavedBook.bookId, this);
                Toast.makeText(this, getString(R.string.error_book_removed), Toast.LENGTH_LONG).show();
            }
        } else {
            BookDetailsFragment.launchBookDetails(lastSavedBook.bookId, this);
        }
    }

    /**
     * Expects lastLocalFile to be non-null, because the row click in onClick calls this without
     * checking.
     */
    public void openLastLocalFile() {
        if (LocalFilesFragment.bookFileExists(lastLocalFile)) {
            // Like the saved-book case, the date write runs on a background thread while the
            // reader opens at once.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    lastLocalFile.lastReadDate = new Date();
                    AppUtils.saveLocalFile(HomeActivity.this, lastLocalFile);
                }
            }).start();
            Intent intent = new Intent(this, FBReader.class);
            intent.setData(Uri.parse(lastLocalFile.pathUri));
            intent.setAction(Intent.ACTION_VIEW);
            // File type 2 is any value other than 1, so progress events for it update the
            // local file record.
            intent.putExtra("file_type", 2);
            intent.putExtra("book_db_id", lastLocalFile.id);
            startActivity(intent);
        } else {
            // A missing file removes its record, and the card moves on to the next file or hides.
            AppUtils.deleteLocalFile(this, lastLocalFile.id);
            updateLastLocalFileCard();
            Toast.makeText(this, getString(R.string.error_book_removed), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows the newest audiobook by LastListenDate, limited to one row, and switches between the
     * last-listen card and the audio library shortcut card. The cover is taken from the local
     * imagePath if that file exists. Otherwise it uses the large, then the medium image URL from
     * the stored JSON, and falls back to the placeholder.
     */
    public final void updateLastListenCard() {
        QueryBuilder<AudioBook> queryBuilder = ((TorrirelApplication) getApplicationContext()).
                getDaoSession().audioBookDao.queryBuilder();
        queryBuilder.orderDesc(AudioBookDao.Properties.LastListenDate);
        queryBuilder.limit(1);
        List<AudioBook> docs = queryBuilder.list();
        // A null or empty result leaves lastAudioBook null, which takes the else branch and shows
        // the library shortcut instead.
        lastAudioBook = docs != null && docs.size() > 0 ? docs.get(0) : null;
        if (lastAudioBook != null) {
            audioLibraryCard.setVisibility(View.GONE);
            lastListenCard.setVisibility(View.VISIBLE);
            audioBookTitle.setText(lastAudioBook.title);
            audioBookAuthor.setText(getString(R.string.message_author_by, lastAudioBook.author));
            String audioBookCoverUrl = null;
            if (lastAudioBook.imagePath != null && AppUtils.fileExists(lastAudioBook.imagePath)) {
                audioBookCoverUrl = lastAudioBook.imagePath;
            } else {
                // The stored JSON is parsed again on every refresh. If parsing gives null, the URL
                // stays null and the placeholder is used.
                AudioBookGson gson = AppUtils.fromJson(lastAudioBook.bookJson, AudioBookGson.class);
                if (gson != null) {
                    if (gson.getLargeImage() != null)
                        audioBookCoverUrl = gson.getLargeImage().getUrl();
                    else if (gson.getMediumImage() != null)
                        audioBookCoverUrl = gson.getMediumImage().getUrl();
                }
            }
            if (audioBookCoverUrl != null) {
                // fit() waits until the ImageView has been measured. Placeholder and error use the
                // same drawable, so a failed download looks the same as a missing cover.
                RequestCreator request = Picasso.get().load(audioBookCoverUrl);
                request.fit();
                request.placeholder(R.drawable.book_cover_placeholder);
                request.error(R.drawable.book_cover_placeholder);
                request.into(audioBookCover, null);
            } else {
                // Loading the placeholder through Picasso, not setting it directly, also replaces
                // any request still pending for this view from an earlier refresh.
                RequestCreator request = Picasso.get().load(R.drawable.book_cover_placeholder);
                request.fit();
                request.into(audioBookCover, null);
            }
        } else {
            lastListenCard.setVisibility(View.GONE);
            audioLibraryCard.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Follows the same newest-row pattern, ordered by LastReadDate. When the table is empty only
     * this card hides, because no alternate card exists for local files.
     */
    public final void updateLastLocalFileCard() {
        QueryBuilder<LocalFile> queryBuilder = ((TorrirelApplication) getApplicationContext()).
                getDaoSession().localFileDao.queryBuilder();
        queryBuilder.orderDesc(LocalFileDao.Properties.LastReadDate);
        queryBuilder.limit(1);
        List<LocalFile> docs = queryBuilder.list();
        lastLocalFile = docs != null && docs.size() > 0 ? docs.get(0) : null;
        if (lastLocalFile != null) {
            localFileCard.setVisibility(View.VISIBLE);
            // Unlike the audiobook cover, imagePath is handed to Picasso without checking that the
            // file exists. A failed load shows the error placeholder.
            if (lastLocalFile.imagePath != null) {
                RequestCreator request = Picasso.get().load(lastLocalFile.imagePath);
                request.fit();
                request.placeholder(R.drawable.book_cover_placeholder);
                request.error(R.drawable.book_cover_placeholder);
                request.into(localFileCover, null);
            } else {
                RequestCreator request = Picasso.get().load(R.drawable.book_cover_placeholder);
                request.fit();
                request.into(localFileCover, null);
            }
            localFileTitle.setText(lastLocalFile.title);
            // The author is trimmed. A null author becomes the literal "Unknown Author", which is
            // not a string resource and so is not localized.
            String author = lastLocalFile.author != null ? lastLocalFile.author.trim() : "Unknown Author";
            localFileAuthor.setText(getString(R.string.message_author_by, author));
            // readProgress is given to the progress bar exactly as stored. It is the value written
            // by the ReadProgressEvent handler.
            localFileProgress.setProgress(lastLocalFile.readProgress);
        } else {
            localFileCard.setVisibility(View.GONE);
        }
    }

    /**
     * Follows the same pattern for saved books, switching between the last-read card and the books
     * library shortcut.
     */
    public final void updateLastSavedBookCard() {
        QueryBuilder<SavedBook> queryBuilder = ((TorrirelApplication) getApplicationContext()).
                getDaoSession().savedBookDao.queryBuilder();
        queryBuilder.orderDesc(SavedBookDao.Properties.LastReadDate);
        queryBuilder.limit(1);
        List<SavedBook> docs = queryBuilder.list();
        lastSavedBook = docs != null && docs.size() > 0 ? docs.get(0) : null;
        if (lastSavedBook != null) {
            booksLibraryCard.setVisibility(View.GONE);
            lastReadCard.setVisibility(View.VISIBLE);
            if (lastSavedBook.imagePath != null) {
                RequestCreator request = Picasso.get().load(lastSavedBook.imagePath);
                request.fit();
                request.placeholder(R.drawable.book_cover_placeholder);
                request.error(R.drawable.book_cover_placeholder);
                request.into(savedBookCover, null);
            } else {
                RequestCreator request = Picasso.get().load(R.drawable.book_cover_placeholder);
                request.fit();
                request.into(savedBookCover, null);
            }
            savedBookTitle.setText(lastSavedBook.title);
            String author = lastSavedBook.author != null ? lastSavedBook.author.trim() : "Unknown Author";
            savedBookAuthor.setText(getString(R.string.message_author_by, author));
            savedBookProgress.setProgress(lastSavedBook.readProgress);
        } else {
            lastReadCard.setVisibility(View.GONE);
            booksLibraryCard.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The section titles and lists stay hidden until the first successful response. Items are
     * appended rather than replaced, and both adapters are told to redraw everything.
     */
    public void showDiscover(Discover discover) {
        freeClassicsTitle.setVisibility(View.VISIBLE);
        audioBooksTitle.setVisibility(View.VISIBLE);
        freeClassicsRecycler.setVisibility(View.VISIBLE);
        audioBooksRecycler.setVisibility(View.VISIBLE);
        freeClassicBooks.addAll(discover.getBooks());
        audioBooks.addAll(discover.getAudioBooks());
        discoverAdapter.notifyDataSetChanged();
        audioBookAdapter.notifyDataSetChanged();
    }

    /**
     * When ads are on, the native ad is created and loaded only once, because the null check skips
     * repeat calls, and the remove-ads button is shown. When ads are removed, the reference is
     * dropped and the ad container and button are hidden.
     */
    @Override
    public void onAdsStateChanged(boolean isAdsRemoved) {
        super.onAdsStateChanged(isAdsRemoved);
        if (!isAdsRemoved) {
            if (nativeAd == null) {
                nativeAd = new NativeAd(getApplicationContext(), getResources().
                        getString(R.string.property_fb_native_ad_home_activity));
                nativeAd.setAdListener(this);
                nativeAd.loadAd();
            }
            removeAdsButton.setVisibility(View.VISIBLE);
        } else {
            nativeAd = null;
            nativeAdContainer.setVisibility(View.GONE);
            removeAdsButton.setVisibility(View.GONE);
        }
    }

    /**
     * Maps the base class's ad format codes to ad unit string resource ids. Codes with no case,
     * for example 4 or anything above 6, return 0.
     */
    @Override
    public int getAdUnitResId(int adFormat) {
        switch (adFormat) {
            case 0:
                return R.string.property_admob_banner_ad_home_activity;
            case 1:
                return R.string.property_fb_banner_ad_home_activity;
            case 2:
                return R.string.property_admob_interstitial_ad_app_exit;
            case 3:
                return R.string.property_fb_interstitial_ad_app_exit;
            case 5:
                return R.string.property_mopub_banner_ad_home_activity;
            case 6:
                return R.string.property_mopub_interstitial_ad_app_exit;
            default:
                return 0;
        }
    }

    /**
     * LENGTH_INDEFINITE keeps the snackbar on screen until its action is used or it is dismissed.
     * The retry shows the spinner and calls loadHomeContent again, which may create another
     * snackbar that then replaces the field.
     */
    public void showErrorSnackbar(String message) {
        Snackbar snackbar = Snackbar.make(scrollView, message, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(getResources().getString(R.string.action_try_again), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgressBar(HomeActivity.this);
                loadHomeContent();
            }
        });
        this.snackbar = snackbar;
        this.snackbar.show();
    }

    @Override
    public void onAdClicked(Ad ad) {

    }

    @Override
    public void onAdLoaded(Ad ad) {
        // The identity check drops a load callback for an ad that has since been replaced or
        // cleared. unregisterView removes any earlier binding before the views are bound again.
        if (!isFinishing() && nativeAd != null && nativeAd == ad) {
            nativeAd.unregisterView();

            // The ad layout is inflated into the NativeAdLayout. Its child views are then looked
            // up through the activity, so their ids must be unique on the screen.
            NativeAdLayout nativeAdLayout = findViewById(R.id.native_ad_container);
            LinearLayout adView = (LinearLayout) LayoutInflater.from(this).
                    inflate(R.layout.view_native_ad, nativeAdLayout, false);
            nativeAdLayout.addView(adView);

            adTitle = findViewById(R.id.na_title);
            adMediaView = findViewById(R.id.na_media);
            adBody = findViewById(R.id.na_body);
            adCallToActionButton = findViewById(R.id.na_call_to_action);
            adChoicesContainer = findViewById(R.id.ad_choices_container);

            AdOptionsView adOptionsView = new AdOptionsView(this, nativeAd, nativeAdLayout);
            // Clearing first means a repeated load does not stack several AdOptionsViews.
            adChoicesContainer.removeAllViews();
            adChoicesContainer.addView(adOptionsView, 0);

            adBody.setText(nativeAd.getAdBodyText());
            adCallToActionButton.setText(nativeAd.getAdCallToAction());
            adTitle.setText(nativeAd.getAdvertiserName());

            // Screen width minus 32 dp. If dpToPx(32) comes to 96 px, a 1080 px wide screen gives
            // a 984 px media width.
            int width = (int) (displayMetrics.widthPixels - AppUtils.dpToPx(32, this));
            adMediaView.setLayoutParams(NativeAdLoader.createAdLayoutParams(nativeAd, width, 0));

            // Only the title, the call-to-action button and the media view are registered as
            // clickable. The body text is not.
            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(adTitle);
            clickableViews.add(adCallToActionButton);
            clickableViews.add(adMediaView);
            nativeAd.registerViewForInteraction(adView, adMediaView, clickableViews);
            nativeAdContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // A second press within 2.5 seconds leaves the app
        if (backPressCount == 0) {
            Toast.makeText(this, getString(R.string.message_exit), Toast.LENGTH_SHORT).show();
            backPressCount++;
            // Handler() binds to the current thread's looper, which is the main thread here, so
            // the reset runs on the UI thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressCount = 0;
                }
            }, 2500);
        } else {
            // The exit interstitial is attempted only after the application has set libraryReady.
            // Either way, super then leaves as normal.
            if (((TorrirelApplication) getApplication()).libraryReady) {
                showInterstitialIfLoaded();
            }
            super.onBackPressed();
        }
    }

    /**
     * Routes clicks by view id. The five library ids share one branch that picks a tab: 0 for the
     * book button or card, 1 for the audiobook button or card, and 2 for what is left, the local
     * files button. For example, tapping goto_audio_books_library_card_view opens the library on
     * tab 1.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.button_goto_audio_books:
            case R.id.title_audio_books:
                AppUtils.startActivityNewTask(this, AudioBooksActivity.class);
                break;
            case R.id.button_goto_free_classics:
            case R.id.title_free_classics:
                AppUtils.startActivityNewTask(this, FreeClassicsActivity.class);
                break;
            case R.id.button_goto_book_library:
            case R.id.goto_books_library_card_view:
            case R.id.button_goto_audiobook_library:
            case R.id.goto_audio_books_library_card_view:
            case R.id.button_goto_local_files_library:
                Intent intent = new Intent(HomeActivity.this, LibraryActivity.class);
                int currentTab;
                if (v.getId() == R.id.button_goto_book_library ||
                        v.getId() == R.id.goto_books_library_card_view)
                    currentTab = 0;
                else
                    currentTab = (v.getId() == R.id.button_goto_audiobook_library ||
                            v.getId() == R.id.goto_audio_books_library_card_view) ? 1 : 2;
                intent.putExtra("current_tab", currentTab);
                // REORDER_TO_FRONT brings an existing LibraryActivity forward instead of stacking
                // a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                break;
            case R.id.button_remove_ads_home_screen:
                purchaseRemoveAds();
                break;
            case R.id.row_last_read_book:
                // The null check is needed because openLastSavedBook dereferences lastSavedBook.
                // The application's syncing flag is set only when the sync preference is enabled.
                if (lastSavedBook != null) {
                    openLastSavedBook();
                    if (PreferenceUtils.isSyncEnabled(this))
                        ((TorrirelApplication) getApplication()).syncing = true;
                }
                break;
            case R.id.row_last_read_local_file:
                openLastLocalFile();
                break;
            case R.id.row_last_listen_book:
                // lastAudioBook is used without a null check, so this id must only be clicked
                // while a last-listened book exists.
                AudioBookDetailsFragment.openBook(lastAudioBook.audioBookId, this);
                break;
        }
    }

    /**
     * The order matters. Views are looked up before onAdsStateChanged and the card updates,
     * because those write to the view fields. The spinner is shown before loading starts. The
     * update check and deep links run last, once the screen is ready.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        setupToolbar();
        loadAds();
        loadInterstitial();

        displayMetrics = AppUtils.getDisplayMetrics(this);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        freeClassicsTitle = findViewById(R.id.title_free_classics);
        // These null checks allow a layout that lacks a view. booksLibraryCard and
        // audioLibraryCard below are not checked, so the layout must contain them.
        if (freeClassicsTitle != null)
            freeClassicsTitle.setOnClickListener(this);
        audioBooksTitle = findViewById(R.id.title_audio_books);
        if (audioBooksTitle != null)
            audioBooksTitle.setOnClickListener(this);
        View allFreeClassics = findViewById(R.id.button_goto_free_classics);
        if (allFreeClassics != null)
            allFreeClassics.setOnClickListener(this);
        View allAudioBooks = findViewById(R.id.button_goto_audio_books);
        if (allAudioBooks != null)
            allAudioBooks.setOnClickListener(this);
        removeAdsButton = findViewById(R.id.button_remove_ads_home_screen);
        if (removeAdsButton != null)
            removeAdsButton.setOnClickListener(this);
        freeClassicsRecycler = (RecyclerView)
                findViewById(R.id.rv_free_classics);
        // The adapters are bound to the still-empty field lists. showDiscover fills those lists
        // later.
        discoverAdapter = new FixedWidthBookAdapter(this, freeClassicBooks, true, displayMetrics);
        if (freeClassicsRecycler != null) {
            freeClassicsRecycler.setLayoutManager(new LinearLayoutManager(this,
                    LinearLayoutManager.HORIZONTAL, false));
            freeClassicsRecycler.setAdapter(discoverAdapter);
        }
        audioBooksRecycler = (RecyclerView)
                findViewById(R.id.rv_audio_books);
        audioBookAdapter = new FixedWidthAudioBookAdapter(this, audioBooks, true, displayMetrics);
        if (audioBooksRecycler != null) {
            audioBooksRecycler.setLayoutManager(new LinearLayoutManager(this,
                    LinearLayoutManager.HORIZONTAL, false));
            audioBooksRecycler.setAdapter(audioBookAdapter);
        }
        View lastReadBookRow = findViewById(R.id.row_last_read_book);
        if (lastReadBookRow != null)
            lastReadBookRow.setOnClickListener(this);
        View lastListenBookRow = findViewById(R.id.row_last_listen_book);
        if (lastListenBookRow != null)
            lastListenBookRow.setOnClickListener(this);
        View booksLibraryButton = findViewById(R.id.button_goto_book_library);
        if (booksLibraryButton != null)
            booksLibraryButton.setOnClickListener(this);
        View audioLibraryButton = findViewById(R.id.button_goto_audiobook_library);
        if (audioLibraryButton != null)
            audioLibraryButton.setOnClickListener(this);
        View localFileRow = findViewById(R.id.row_last_read_local_file);
        if (localFileRow != null)
            localFileRow.setOnClickListener(this);
        View localFilesLibraryButton = findViewById(R.id.button_goto_local_files_library);
        if (localFilesLibraryButton != null)
            localFilesLibraryButton.setOnClickListener(this);
        lastReadCard = findViewById(R.id.last_read_card_view);
        lastListenCard = findViewById(R.id.last_listen_card_view);
        localFileCard = findViewById(R.id.last_read_local_file_card_view);
        booksLibraryCard = findViewById(R.id.goto_books_library_card_view);
        audioLibraryCard = findViewById(R.id.goto_audio_books_library_card_view);
        booksLibraryCard.setOnClickListener(this);
        audioLibraryCard.setOnClickListener(this);
        savedBookCover = (ImageView) findViewById(R.id.image_saved_book);
        savedBookTitle = (TextView) findViewById(R.id.title_saved_book);
        savedBookAuthor = (TextView) findViewById(R.id.text_author_name_sb);
        savedBookProgress = (NumberProgressBar) findViewById(R.id.progress_bar_saved_book);
        localFileCover = (ImageView) findViewById(R.id.image_saved_local_file);
        localFileTitle = (TextView) findViewById(R.id.title_saved_local_file);
        localFileAuthor = (TextView) findViewById(R.id.text_author_name_lf);
        localFileProgress = (NumberProgressBar) findViewById(R.id.progress_bar_saved_local_file);
        audioBookCover = (ImageView) findViewById(R.id.image_audio_book);
        audioBookTitle = (TextView) findViewById(R.id.title_audio_book);
        audioBookAuthor = (TextView) findViewById(R.id.text_author_name_audio_book);
        nativeAdContainer = findViewById(R.id.container_native_ad);
        PreferenceUtils.registerAppOpen(this);
        // Passing true as isAdsRemoved means the screen starts with the ad container and
        // remove-ads button hidden, and no native ad is requested until onAdsStateChanged is
        // called with false.
        adsPending = true;
        onAdsStateChanged(adsPending);
        updateLastSavedBookCard();
        updateLastListenCard();
        updateLastLocalFileCard();
        showProgressBar(this);
        loadHomeContent();

        boolean updateSkipped = getIntent().getBooleanExtra("updateDialogShown", false);
        // When "current_version" has never been stored, it defaults to the installed version code,
        // so the comparison is false. If 42 is stored and the installed code is 41, an update is
        // reported.
        boolean serverUpdateAvailable = getSharedPreferences("pushPrefs", MODE_PRIVATE).getInt("current_version",
                PreferenceUtils.getCurrentVersionCode(this)) > PreferenceUtils.getCurrentVersionCode(this);
        // Four conditions must all hold. A caller can suppress the dialog with the
        // "updateDialogShown" extra. The force_update preference makes the dialog non-cancelable.
        if (!updateSkipped && serverUpdateAvailable && AppUtils.isNetworkAvailable(this) && !updateDialogShown) {
            DialogFragment updateDialogFragment = new UpdateDialogFragment();
            boolean forced = getSharedPreferences("app_prefs",
                    MODE_PRIVATE).getBoolean("force_update", false);
            updateDialogFragment.setCancelable(!forced);
            updateDialogFragment.show(getFragmentManager(), "updateAppFragment");
            updateDialogShown = true;
        }

        handleBookDeepLink();
        handleAudioBookDeepLink();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home_activity, menu);
        return true;
    }

    /**
     * The snackbar is dismissed and the native ad destroyed before the base class finishes tearing
     * down.
     */
    @Override
    public void onDestroy() {
        if (this.snackbar != null) this.snackbar.dismiss();
        if (nativeAd != null) nativeAd.destroy();
        super.onDestroy();
    }

    /**
     * Failures are only logged, so the ad container stays in whatever state it was in, hidden
     * unless an earlier load showed it.
     */
    @Override
    public void onError(Ad ad, AdError adError) {
        Log.d("ebook_app_logs", adError.getErrorMessage());
    }

    /**
     * The ThreadMode.MAIN subscription delivers this on the UI thread, which is needed because the
     * card refresh touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BookChangedEvent event) {
        updateLastListenCard();
    }

    /**
     * An empty or null item list causes no refresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ItemListEvent event) {
        if (event.items != null && !event.items.isEmpty()) {
            updateLastLocalFileCard();
        }
    }

    /**
     * recreate() rebuilds the activity so that all strings and layouts are loaded again in the new
     * language.
     */
    @Subscribe
    public void onEventMainThread(LanguageChangedEvent event) {
        recreate();
    }

    /**
     * Also runs on the posting thread. Type 1 updates the saved book, and anything else updates
     * the local file with that id; the matching card is then refreshed.
     */
    @Subscribe
    public void onEventMainThread(ReadProgressEvent event) {
        if (event.getFileType() == 1) {
            // The loaded record is used without a null check, so the event's id must match an
            // existing row.
            SavedBook savedBook = AppUtils.loadSavedBook(this, event.getBookId());
            savedBook.readProgress = event.getReadProgress();
            AppUtils.saveSavedBook(this, savedBook);
            updateLastSavedBookCard();
        } else {
            LocalFile localFile = AppUtils.loadLocalFile(this, event.getBookId());
            localFile.readProgress = event.getReadProgress();
            AppUtils.saveLocalFile(this, localFile);
            updateLastLocalFileCard();
        }
    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }

    /**
     * setIntent must run before the handlers, because they read getIntent(). Without it they would
     * act on the original launch intent again.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleBookDeepLink();
        handleAudioBookDeepLink();
    }

    @Override
    public void onMediaDownloaded(Ad ad) {

    }

    /**
     * Library opens through the new-task helper and Settings through a plain startActivity. Other
     * items are passed to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_library:
                AppUtils.startActivityNewTask(this, LibraryActivity.class);
                return true;
            case R.id.action_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Suppresses the NeedOnRequestPermissionsResult lint check. The base class handles the result
     * first, then HomePermissions receives the request code and grant results.
     */
    @SuppressLint("NeedOnRequestPermissionsResult")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        HomePermissions.handlePermissionResult(this, requestCode, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
    }


}
