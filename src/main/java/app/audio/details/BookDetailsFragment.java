/*
 * Shows one book's details screen and lets the user download or open its EPUB. onCreate builds a
 * backend client and asks for the book named by the "book_id" argument; the response lands in
 * onDataLoaded, which stores it in book and lets bindBookDetails fill the title, author, tags,
 * description, cover, similar books and listen button. The download button either opens an already
 * saved file or, after canStartDownload and a storage permission request, starts an EPUB and cover
 * download tracked by the shared download record. A BookDownloadEndedEvent on the EventBus whose
 * bookId matches that record then finishes or resets the button. Scrolling fades the toolbar in
 * using primaryColor, which Palette may replace with the cover's vibrant colour, and a native ad
 * fills its own container unless ads are turned off.
 */
package app.audio.details;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.palette.graphics.Palette;
import androidx.palette.graphics.Target;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ebooks.reader.data.db.SavedBook;
import app.db.AppConfig;
import app.db.AppUtils;
import app.ui.adapter.FixedWidthBookAdapter;
import app.ads.base.AdBillingActivity;
import app.model.contracts.SelectionListener;
import app.model.contracts.ToolbarHost;
import app.audio.events.BookDownloadEndedEvent;
import app.network.BackendClient;
import app.download.util.FileDownloader;
import app.download.util.NativeAdLoader;
import app.download.util.SortPreferences;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.android.material.snackbar.Snackbar;
import com.torrirel.download.free.ebooks.reader.TorrirelApplication;
import com.torrirel.download.free.ebooks.reader.R;
import com.torrirel.download.free.ebooks.reader.activities.ContainerActivity;
import com.torrirel.download.free.ebooks.reader.gson.Book;
import com.torrirel.download.free.ebooks.reader.views.ElevatedLinearLayout;
import com.torrirel.download.free.ebooks.reader.views.HorizontalFlowLayout;
import com.torrirel.download.free.ebooks.reader.views.NotifyingScrollView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.geometerplus.android.fbreader.FBReader;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * Lets the PermissionsDispatcher processor handle the runtime permissions; the storage requests
 * made here go through StoragePermissions, which is given this fragment and, when opening a file,
 * the download record.
 */
@RuntimePermissions
public class BookDetailsFragment extends BaseBooksFragment implements View.OnClickListener,
        SelectionListener, ToolbarHost, ActivityCompat.OnRequestPermissionsResultCallback, NativeAdListener {

    /**
     * Null until the backend response arrives. Because onCreate retains the instance, the value
     * survives activity recreation, and onActivityCreated binds it at once instead of showing the
     * spinner again.
     */
    public Book book;
    /**
     * Set by onSelectionEnd after the cover bitmap is dropped, and cleared by onSelectionStart
     * once the cover is requested again. It only becomes true while book is non-null.
     */
    public boolean coverLoadPending;
    /**
     * Saved record for this book, or null when none exists. A non-null filePath means a finished
     * file is on disk, and bookId is what download events are matched against.
     */
    public SavedBook download;
    public FileDownloader downloader;
    /**
     * Start time in epoch milliseconds, copied into download.downloadId by downloadEpub and read
     * back from it by canStartDownload.
     */
    public long downloadTime;
    /**
     * Taken from the arguments with "" as the default, and reused by the retry action that
     * showError attaches.
     */
    public String bookId;
    /**
     * Filled in onCreateView and read by onAdLoaded to work out the width of the ad media.
     */
    public DisplayMetrics displayMetrics;
    public NativeAd nativeAd;
    public NativeAdLayout nativeAdLayout;
    public LinearLayout adChoicesContainer;
    public MediaView nativeAdMedia;
    public TextView nativeAdTitle;
    public TextView nativeAdBody;
    public TextView nativeAdCallToAction;
    /**
     * Stays null when the book has no similar books, so every use of it checks for null first.
     */
    public FixedWidthBookAdapter similarBooksAdapter;
    /**
     * Starts as a resource id, not a colour. onCreate replaces it with the resolved colour before
     * the scroll listener can read its channels, and the Palette vibrant swatch may replace it
     * again.
     */
    public int primaryColor = R.color.app_primary;

    public View container;
    public TextView titleText;
    public TextView authorNameText;
    public ImageView coverImage;
    public TextView descriptionText;
    public Button readMoreButton;
    public RecyclerView similarBooksList;
    public HorizontalFlowLayout tagsFlowLayout;
    public Snackbar snackbar;
    public TextView downloadButton;
    public TextView tagsText;
    public ProgressBar progressBar;
    public ProgressBar downloadProgressBar;
    public RelativeLayout detailsPage;
    public NotifyingScrollView scrollView;
    public View tagsContainer;
    public View descriptionContainer;
    public TextView moreByText;
    public View listenBookButton;
    public View similarBooksContainer;
    public ElevatedLinearLayout toolbarContainer;
    public View toolbarDropshadow;
    public View nativeAdContainer;
    public Toolbar toolbar;
    public TextView similarBooksDivider;
    public RelativeLayout toolbarPanel;
    // Fades the toolbar in as the cover image scrolls under it
    public NotifyingScrollView.OnScrollChangedListener scrollListener = new NotifyingScrollView.OnScrollChangedListener() {

        @Override
        public void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt) {
            // Scroll events can still arrive after the fragment leaves its activity, and dpToPx
            // needs a live activity.
            if (!isAdded() || getActivity() == null) {
                return;
            }

            int toolbarHeight = toolbar.getHeight();
            int coverHeight = coverImage.getHeight();

            // Example: a 600px cover under a 150px toolbar gives 450px of travel. At t=225 the
            // percent is 0.5 and alpha is 127. Anything past 450 clamps to 255, and negative
            // overscroll clamps to 0.
            int scrollableDistance = coverHeight - toolbarHeight;
            float scrollPosition = Math.min(Math.max(t, 0), scrollableDistance);
            float scrollPercent = scrollPosition / scrollableDistance;
            int alpha = (int) (255 * scrollPercent);

            // The elevation or shadow appears only once the toolbar is fully opaque. Before
            // Lollipop there is no elevation API, so a separate shadow view is shown or hidden
            // instead.
            if (alpha == 255) {
                if (AppUtils.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
                    toolbarContainer.setElevation(AppUtils.dpToPx(4, getActivity()));
                } else {
                    toolbarDropshadow.setVisibility(View.VISIBLE);
                }
            } else {
                if (AppUtils.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
                    toolbarContainer.setElevation(AppUtils.dpToPx(0, getActivity()));
                } else {
                    toolbarDropshadow.setVisibility(View.GONE);
                }
            }

            // The background and the white title share one alpha, so the title appears together
            // with the bar. At the top of the page both match the transparent colours set in
            // onCreateView.
            toolbar.setBackgroundColor(Color.argb(alpha, Color.red(primaryColor), Color.green(primaryColor), Color
                    .blue(primaryColor)));
            toolbar.setTitleTextColor(Color.argb(alpha, Color.red(Color.WHITE), Color.green(Color.WHITE), Color.blue
                    (Color.WHITE)));
        }
    };


    /**
     * Opens ContainerActivity as fragment type 0 with the id as "book_id", the key onCreate reads.
     * CLEAR_TOP with SINGLE_TOP reuses an instance already in the task rather than stacking
     * another one.
     */
    public static void launchBookDetails(String bookId, Context context) {
        Intent intent = new Intent(context, ContainerActivity.class);
        intent.putExtra("fragment_type", 0);
        intent.putExtra("book_id", bookId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    public void showRationaleDialog(Context context, final @StringRes int messageResId, final PermissionRequest
            permissionRequest) {
        // The dialog cannot be dismissed, so the user must choose. Allow proceeds with the pending
        // permission request and Deny cancels it.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
        builder.setPositiveButton(R.string.action_allow, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(@NonNull DialogInterface dialog, int which) {
                permissionRequest.proceed();
            }
        });
        builder.setNegativeButton(R.string.action_deny, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(@NonNull DialogInterface dialog, int which) {
                permissionRequest.cancel();
            }
        });
        builder.setCancelable(false);
        builder.setMessage(messageResId);
        builder.create().show();
    }

    public void applyPaletteColors(Bitmap bitmap) {
        // A recycled bitmap cannot be read, so in that case no colours change. Palette runs
        // asynchronously, and the views are recoloured in onGenerated.
        if (bitmap != null && !bitmap.isRecycled()) {
            Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
                @SuppressLint("ResourceAsColor")
                @Override
                public void onGenerated(@NonNull Palette palette) {
                    Palette.Swatch vibrant = palette.getVibrantSwatch();
                    Palette.Swatch mutedLight = palette.getSwatchForTarget(Target.LIGHT_MUTED);
                    Palette.Swatch lightVibrant = palette.getSwatchForTarget(Target.LIGHT_VIBRANT);
                    // The vibrant swatch also becomes primaryColor, so the next scroll event tints
                    // the toolbar with the cover's colour instead of the app colour.
                    if (vibrant != null) {
                        coverImage.setBackgroundColor(vibrant.getRgb());
                        similarBooksDivider.setTextColor(vibrant.getRgb());
                        tagsText.setTextColor(vibrant.getRgb());
                        primaryColor = vibrant.getRgb();
                    }
                    if (mutedLight != null) {
                        toolbarPanel.setBackgroundColor(mutedLight.getRgb());
                    }
                    // Each child of the tag layout is cast to TextView and given the light vibrant
                    // background. The swatch's title text colour keeps the text readable on that
                    // background.
                    if (lightVibrant != null) {
                        int childCount = tagsFlowLayout.getChildCount();
                        for (int i = 0; i < childCount; i++) {
                            TextView tag = (TextView) tagsFlowLayout.getChildAt(i);
                            tag.setBackgroundColor(lightVibrant.getRgb());
                            tag.setTextColor(lightVibrant.getTitleTextColor());
                        }
                    }
                }
            });
        }
    }

    public void openBook(final SavedBook savedBook) {
        // When the file is present, the last-read date is stored on a background thread and the
        // reader is opened. The intent carries the path as its data, file type 1 and the database
        // id.
        if (AppUtils.fileExists(savedBook.filePath)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    savedBook.lastReadDate = new Date();
                    AppUtils.saveSavedBook(getActivity(), savedBook);
                }
            }).start();

            Intent intent = new Intent(getActivity(), FBReader.class);
            intent.setData(Uri.parse(savedBook.filePath));
            intent.setAction(Intent.ACTION_VIEW);
            intent.putExtra("file_type", 1);

            intent.putExtra("book_db_id", savedBook.id);
            startActivity(intent);
        } else {
            // The file is gone, so the record's path is cleared and saved, the record no longer
            // counts as downloaded, and the next tap on the download button starts a new download
            // instead of opening.
            savedBook.filePath = null;
            AppUtils.saveSavedBook(getActivity(), savedBook);
            showError(getString(R.string.error_book_removed), null);
            download = null;
        }
    }

    @Override
    public void onDataLoaded(Object data) {
        // The response object is expected to be a Book; the cast fails for anything else.
        book = (Book) data;
        bindBookDetails();
    }

    public void loadBook(String id) {
        // A new client is built on every call, including retries from the snackbar. The request is
        // enqueued asynchronously, and its result goes to a ResponseCallback bound to this
        // fragment.
        client = new BackendClient(AppConfig.BACKEND_URL, getActivity().getApplicationContext(), new BackendClient.ApiConfig(getActivity().getApplicationContext(), true, true));
        client.service.getBook(id).enqueue(new ResponseCallback<>(this));
    }

    @Override
    public void showError(String message, String action) {
        // Three cases. An action equal to the "open book" label gives a long snackbar that opens
        // the saved book. A null action gives an indefinite snackbar with no button. Any other
        // action gives an indefinite snackbar whose button shows the spinner and reloads the book.
        if (getString(R.string.action_openBook).equals(action) && getView() != null && !isDetached()) {
            snackbar = Snackbar.make(getView(), message, Snackbar.LENGTH_LONG);
            snackbar.setAction(action, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The record can be cleared between the snackbar being shown and being tapped,
                    // for example by resetDownloadState, so it is checked again here.
                    if (download != null) {
                        openDownloadedBook();
                    } else {
                        Toast.makeText(getContext(), getString(R.string.error_unable_to_load), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else if (action == null && getView() != null && !isDetached()) {
            snackbar = Snackbar.make(getView(), message, Snackbar.LENGTH_INDEFINITE);
        } else if (getView() != null) {
            snackbar = Snackbar.make(getView(), message, Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction(action, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showLoading();
                    loadBook(bookId);
                }
            });
        }

        // The null check covers the case where no snackbar has been built yet, such as when there
        // is no view.
        if (snackbar != null) {
            snackbar.show();
        }
    }

    public void prepareDownload(String gutenbergId, String title, String coverPath, String author, boolean isSample, String
            publisher) {
        // Reusing an existing record keeps its identity, and a new record is made only when none
        // is found. filePath, downloadDate and readProgress are reset so the record reads as not
        // yet downloaded until the download finishes.
        download = AppUtils.findSavedBook(getContext(), gutenbergId);
        if (download == null) {
            download = new SavedBook();
        }

        download.bookId = gutenbergId;
        download.title = title;
        download.imagePath = coverPath;
        download.author = author;
        download.source = publisher;
        download.filePath = null;
        download.downloadDate = null;
        download.isSample = isSample;
        download.readProgress = 0;
    }

    public void showStorageRationale(PermissionRequest request) {
        showRationaleDialog(getContext(), R.string.message_external_storage_rationale, request);
    }

    @Override
    public void onSelectionStart() {
        if (coverLoadPending) {
            // The cover is reloaded without a Palette callback, so the colours applied at bind
            // time stay. book is non-null here because coverLoadPending only becomes true when it
            // is set.
            if (book.getLargeImage() != null && isAdded()) {
                RequestCreator request = Picasso.get().load(book.getLargeImage().getImageUrl(book.getImagesBaseUrl()));
                request.fit();
                request.centerInside();
                request.placeholder(R.drawable.book_cover_placeholder);
                request.error(R.drawable.book_cover_placeholder);
                request.into(coverImage, null);
            } else if (isAdded()) {
                RequestCreator request = Picasso.get().load(R.drawable.book_cover_placeholder);
                request.fit();
                request.centerInside();
                request.into(coverImage, null);
            }

            // Clearing coversHidden and refreshing makes the similar-books rows load their images
            // again.
            if (similarBooksAdapter != null) {
                similarBooksAdapter.coversHidden = false;
                similarBooksAdapter.notifyDataSetChanged();
            }
            coverLoadPending = false;
        }
    }

    @Override
    public void onSelectionEnd() {
        // Nothing is released before a book is bound, so coverLoadPending stays false in that case
        // and onSelectionStart does nothing.
        if (book != null) {
            // Release the cover bitmap until the screen is shown again
            coverImage.setImageBitmap(null);
            coverImage.destroyDrawingCache();
            if (similarBooksAdapter != null) {
                similarBooksAdapter.coversHidden = true;
                similarBooksAdapter.notifyDataSetChanged();
            }
            coverLoadPending = true;
        }
    }

    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    public void hideLoading() {
        progressBar.setVisibility(View.GONE);
    }

    public void startDownload() {
        // Order matters here. Network comes first, then both download directories, then
        // prepareDownload, because downloadEpub passes and stamps the download record that
        // prepareDownload fills.
        if (AppUtils.isNetworkAvailable(getActivity())) {
            if (AppUtils.createDownloadDir("bookapp/books") && AppUtils.createDownloadDir("bookapp/images")) {
                prepareDownload(book.getGutenbergId(), getBookTitle(), getCoverPath(), book.getAuthor().getName(), false,
                        book.getPublisher());
                downloadEpub();
                // The cover is fetched only when a target path could be built. That also means
                // getLargeImage is non-null, which downloadCover relies on.
                if (getCoverPath() != null) {
                    downloadCover();
                }
            } else {
                showError(getString(R.string.error_check_phone_storage), null);
            }
        } else {
            showError(getString(R.string.error_check_connection), null);
        }
    }

    /**
     * Without an EPUB URL, or when the downloader refuses the request, nothing is saved or
     * stamped; only the error is shown.
     */
    public void downloadEpub() {
        if (getEpubUrl() == null) {
            showError(getString(R.string.error_download_failed), null);
            return;
        }

        Uri downloadUri = Uri.parse(getEpubUrl());

        try {
            downloader.downloadBook(getActivity(), downloadUri.toString(), "bookapp/books", book.getGutenbergId(),
                    download);
            // The button is swapped for the progress bar only after downloadBook returns without
            // throwing. onDownloadComplete and resetDownloadState swap them back.
            downloadButton.setVisibility(View.GONE);
            downloadProgressBar.setVisibility(View.VISIBLE);
        } catch (IllegalStateException e) {
            showError(getString(R.string.error_no_sdcard), null);
            return;
        }

        // downloadId holds the start time; canStartDownload reads it to decide that a download
        // has already begun.
        downloadTime = System.currentTimeMillis();
        download.downloadId = downloadTime;
        AppUtils.saveSavedBook(getActivity(), download);
    }

    public void downloadCover() {
        // Only called when getCoverPath returned a path, which requires a large image, so
        // getLargeImage is non-null here.
        Uri downloadUri = Uri.parse(book.getLargeImage().getImageUrl(book.getImagesBaseUrl()));

        try {
            // imagePath holds a file URI, and getPath turns it into the filesystem path the
            // downloader writes to.
            downloader.downloadFile(downloadUri.toString(), Uri.parse(download.imagePath).getPath());
        } catch (IllegalStateException e) {
            showError(getString(R.string.error_no_sdcard), null);
        }
    }

    public final String getEpubUrl() {
        // Null when no book is loaded or the book has no EPUB format. downloadEpub turns that null
        // into an error.
        return book != null && book.getEpubFormat() != null ? book.getEpubFormat().getFileUrl() : null;
    }

    public final String getBookTitle() {
        return book.getTitle();
    }

    public final String getCoverPath() {
        Book.Image image = book.getLargeImage();

        if (image != null) {
            // Example: a book with id "123" gets a file URI ending in
            // Downloads/bookapp/images/123.jpg, the same directory startDownload creates.
            String filename = book.getGutenbergId() + ".jpg";

            try {
                return AppUtils.appendPath(
                        Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                                .getAbsolutePath() + File.separator + "bookapp/images")),
                        filename).toString();
            } catch (NullPointerException e) {
                return null;
            }
        }
        return null;
    }

    public String getActionBarTitle() {
        if (book != null) {
            // Uses the static screen title whenever no book is loaded or the book has no title.
            return (book.getTitle() != null ? book.getTitle() : getString(R.string.title_fragment_book_details));
        } else {
            return getString(R.string.title_fragment_book_details);
        }
    }

    public void onStorageDenied() {
        showError(getString(R.string.message_external_storage_denied), null);
    }

    public void resetDownloadState() {
        // Without a view the button fields would refer to a dead layout. In that case the method
        // returns early and download is left as it was.
        if (!isAdded() || getView() == null) {
            return;
        }

        downloadButton.setVisibility(View.VISIBLE);
        downloadProgressBar.setVisibility(View.GONE);
        download = null;
    }

    public void onStorageNeverAskAgain() {
        showError(getString(R.string.message_external_storage_denied), null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Since the instance is retained, book may already be loaded from before recreation;
        // otherwise the spinner shows until the response arrives.
        if (book != null) {
            bindBookDetails();
        } else {
            showLoading();
        }

        // Looks up the saved record by the "book_id" argument. A record with a file switches the
        // button label to "open". A record without a file keeps the download label.
        download = AppUtils.findSavedBook(getContext(), getArguments().getString("book_id", ""));
        if (download != null && download.filePath != null) {
            downloadButton.setText(getResources().getString(R.string.action_openBook));
        }
        setHasOptionsMenu(true);
    }

    @Override
    public void onAdClicked(Ad ad) {

    }

    @Override
    public void onAdLoaded(Ad ad) {
        nativeAd = (NativeAd) ad;

        // Nothing is built once the fragment has left its activity.
        if (!isAdded() || isDetached() || nativeAd == null || nativeAd != ad) {
            return;
        }

        // Clears any earlier registration of this ad before it is attached to the new views.
        nativeAd.unregisterView();

        final LayoutInflater inflater = LayoutInflater.from(getContext());

        // The layout is inflated without attaching, so the native ad layout supplies its
        // parameters, and is then added by hand.
        LinearLayout adView = (LinearLayout) inflater.inflate(R.layout.view_native_ad, nativeAdLayout, false);
        nativeAdLayout.addView(adView);

        nativeAdTitle = (TextView) adView.findViewById(R.id.na_title);
        nativeAdMedia = (MediaView) adView.findViewById(R.id.na_media);
        nativeAdMedia.setBackgroundColor(Color.WHITE);
        nativeAdBody = (TextView) adView.findViewById(R.id.na_body);
        nativeAdCallToAction = (TextView) adView.findViewById(R.id.na_call_to_action);
        adChoicesContainer = (LinearLayout) adView.findViewById(R.id.ad_choices_container);

        AdOptionsView adOptionsView = new AdOptionsView(getContext(), nativeAd, nativeAdLayout);
        // Cleared first so only one options view sits at index 0 of the container.
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        nativeAdBody.setText(nativeAd.getAdBodyText());
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        nativeAdTitle.setText(nativeAd.getAdvertiserName());

        // The media width is the screen width minus 32dp. For example, a 1080px screen where 32dp
        // converts to 96px gives 984px. A height of 0 is passed to NativeAdLoader together with
        // that width.
        int nativeAdWidth = (int) (displayMetrics.widthPixels - AppUtils.dpToPx(32, getContext()));
        int nativeAdHeight = 0;

        nativeAdMedia.setLayoutParams(NativeAdLoader.createAdLayoutParams(nativeAd, nativeAdWidth, nativeAdHeight));

        // Only the title, call-to-action and media respond to clicks; the body text is registered
        // as display only.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        clickableViews.add(nativeAdMedia);

        nativeAd.registerViewForInteraction(adView, nativeAdMedia, clickableViews);

        // The container is revealed only after every view is filled and registered. onCreateView
        // hides it at the start.
        nativeAdContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.download_btn_view:
                // A record with a file opens it through the storage permission flow. Otherwise the
                // permission request and the interstitial run only when canStartDownload returns
                // true. The cast requires the host activity to be an AdBillingActivity.
                if (download != null && download.filePath != null) {
                    openDownloadedBook();
                } else {
                    if (canStartDownload()) {
                        StoragePermissions.requestStoragePermission(this);
                        ((AdBillingActivity) getActivity()).showInterstitialIfLoaded();
                    }
                }
                break;
            case R.id.text_description:
                // Tapping the description collapses it to six lines and brings back the read-more
                // button, which expands it to the full length again.
                descriptionText.setMaxLines(6);
                readMoreButton.setVisibility(View.VISIBLE);
                break;
            case R.id.button_read_more:
                descriptionText.setMaxLines(Integer.MAX_VALUE);
                readMoreButton.setVisibility(View.GONE);
                break;
            case R.id.text:
                // Tag views share the id R.id.text and carry their subject in the view tag, which
                // is passed as a category search.
                BooksFragment.startBooks("cat", String.valueOf(view.getTag()), getActivity());
                break;
            case R.id.button_listen_book:
                // The listen button is visible only when bindBookDetails found an audio book id,
                // so that id is set whenever this case runs.
                AudioBookDetailsFragment.openBook(book.getAudioBookId(), getContext());
                break;
            case R.id.button_more_by_author:
                BooksFragment.startBooks("auth", book.getAuthor().getName(), getActivity());
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resolves the resource id into an actual colour before any scroll event reads its
        // channels.
        primaryColor = ContextCompat.getColor(getActivity(), R.color.app_primary);
        downloader = new FileDownloader(getActivity());
        // Retaining the instance keeps book, download and the other fields across activity
        // recreation, and the view is rebuilt around them.
        setRetainInstance(true);
        bookId = getArguments().getString("book_id", "");
        // The request starts before the view exists. onActivityCreated shows the spinner if no
        // book has arrived by then.
        loadBook(bookId);
        // Registration is paired with the unregister call in onDestroy, and is needed for download
        // events to reach this fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_book_details, container, false);

        this.container = contentView.findViewById(R.id.container);
        // Kept hidden until bindBookDetails has a valid book, so an empty layout never shows.
        this.container.setVisibility(View.GONE);

        tagsText = (TextView) contentView.findViewById(R.id.tags_text);
        tagsContainer = contentView.findViewById(R.id.container_tags);
        tagsFlowLayout = (HorizontalFlowLayout) contentView.findViewById(R.id.tags_layout);
        downloadButton = (TextView) contentView.findViewById(R.id.download_btn);
        detailsPage = (RelativeLayout) contentView.findViewById(R.id.container_book_details_page);

        similarBooksDivider = (TextView) contentView.findViewById(R.id.divider_similar_books);
        titleText = (TextView) contentView.findViewById(R.id.title_book);
        authorNameText = (TextView) contentView.findViewById(R.id.text_author_name);
        coverImage = (ImageView) contentView.findViewById(R.id.image_book);
        coverImage.requestFocus();

        descriptionContainer = contentView.findViewById(R.id.container_description);
        descriptionText = (TextView) contentView.findViewById(R.id.text_description);
        descriptionText.setOnClickListener(this);
        readMoreButton = (Button) contentView.findViewById(R.id.button_read_more);
        readMoreButton.setOnClickListener(this);
        contentView.findViewById(R.id.button_more_by_author).setOnClickListener(this);

        moreByText = (TextView) contentView.findViewById(R.id.text_more_by);
        similarBooksList = (RecyclerView) contentView.findViewById(R.id.recycler_view_similar_book_details);
        listenBookButton = contentView.findViewById(R.id.button_listen_book);
        listenBookButton.setOnClickListener(this);
        similarBooksContainer = contentView.findViewById(R.id.container_similar_books);

        View downloadbtnView = contentView.findViewById(R.id.download_btn_view);

        downloadbtnView.setOnClickListener(this);

        toolbar = (Toolbar) contentView.findViewById(R.id.toolbar);
        // Fully transparent to match alpha 0 at the top of the page. The scroll listener fades the
        // toolbar in from there.
        toolbar.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
        toolbar.setTitleTextColor(ContextCompat.getColor(getContext(), android.R.color.transparent));

        toolbarDropshadow = contentView.findViewById(R.id.toolbar_dropshadow);
        toolbarContainer = (ElevatedLinearLayout) contentView.findViewById(R.id.container_toolbar);
        toolbarPanel = (RelativeLayout) contentView.findViewById(R.id.toolbar_panel);

        nativeAdContainer = contentView.findViewById(R.id.container_native_ad_book_details);
        nativeAdLayout = (NativeAdLayout) contentView.findViewById(R.id.native_ad_layout_book_details);

        scrollView = (NotifyingScrollView) contentView.findViewById(R.id.scroll_view_book_details_page);
        scrollView.setOnScrollChangedListener(scrollListener);
        scrollView.setOverScrollEnabled(false);

        progressBar = (ProgressBar) contentView.findViewById(R.id.progress_bar);
        downloadProgressBar = (ProgressBar) contentView.findViewById(R.id.download_progress_bar);
        downloadProgressBar.setVisibility(View.GONE);

        boolean adsRemoved = SortPreferences.isAdFree(getActivity());

        displayMetrics = AppUtils.getDisplayMetrics(getActivity());

        nativeAdContainer.setVisibility(View.GONE);

        // An ad is requested only when the user is not ad-free. onAdLoaded fills it in and reveals
        // the container.
        if (!adsRemoved) {
            nativeAd = new NativeAd(getActivity().getApplicationContext(), getResources().getString(R.string.property_fb_native_ad_book_details));
            nativeAd.setAdListener(this);
            nativeAd.loadAd();
        }

        return contentView;
    }

    @Override
    public void onDestroy() {
        // Dismisses an indefinite snackbar that would otherwise outlive the screen, and destroys
        // the native ad before the fragment goes away.
        if (snackbar != null && snackbar.isShownOrQueued()) {
            snackbar.dismiss();
        }
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onDestroy();
        scrollView.setOnScrollChangedListener(null);
        // Matches the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onError(Ad ad, AdError adError) {

    }

    @Subscribe
    public void onEventMainThread(BookDownloadEndedEvent event) {
        // Events for other books are ignored, as are all events when no record exists. A success
        // finishes the download UI, and a failure restores the button and drops the record.
        if (download != null && download.bookId.equals(event.bookId)) {
            if (event.success) {
                onDownloadComplete();
            } else {
                resetDownloadState();
            }
        }
    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }


    @Override
    public void onMediaDownloaded(Ad ad) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                try {
                    // Only when this fragment is the one in the container does Up pop the back
                    // stack. The pop goes up to and including the entry named after this class.
                    if (getActivity().getSupportFragmentManager().findFragmentById(R.id.container).equals(this)) {
                        String backStateName = BookDetailsFragment.class.getSimpleName();
                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                        // POP_BACK_STACK_INCLUSIVE pops the named entry itself too.
                        fragmentManager.popBackStackImmediate(backStateName, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        // Returning true marks Up as consumed. Returning false, including after a
                        // swallowed IllegalStateException, lets the host activity handle it.
                        return true;
                    }
                } catch (IllegalStateException e) {
                }
                return false;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @SuppressLint("NeedOnRequestPermissionsResult")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[]
            grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result to StoragePermissions, which receives this fragment and the request
        // code.
        StoragePermissions.handlePermissionResult(this, requestCode, grantResults);
    }

    public void onDownloadComplete() {
        // Passing the "open book" label as the action picks showError's first case, whose snackbar
        // button opens the new file.
        showError(getString(R.string.message_download_complete, getBookTitle()), getString(R.string.action_openBook));

        // The button is updated only while the view is alive, since the event can arrive after the
        // view is destroyed.
        if (isAdded() && getView() != null) {
            downloadButton.setVisibility(android.view.View.VISIBLE);
            downloadButton.setText(getResources().getString(R.string.action_openBook));
            downloadProgressBar.setVisibility(android.view.View.GONE);
        }

        // When a rating prompt is due, it is marked on both the application and the activity.
        if (SortPreferences.shouldPromptRating(getActivity())) {
            ((TorrirelApplication) getActivity().getApplication()).ratingPrompted = true;
            ((AdBillingActivity) getActivity()).ratingShown = true;
        }
    }

    public void openDownloadedBook() {
        // Opening goes through the storage permission flow with the current record, which has to
        // hold the file path.
        StoragePermissions.requestStorageAndRun(this, download);
    }

    public final void bindBookDetails() {
        // A missing book or a blank id leaves the page hidden and shows an indefinite error with
        // no action.
        if (book == null || book.getGutenbergId() == null || book.getGutenbergId().isEmpty()) {
            showError(getString(R.string.error_book_not_found), null);
            return;
        }

        container.setVisibility(View.VISIBLE);
        toolbarContainer.setVisibility(android.view.View.VISIBLE);
        toolbar.setTitleTextColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
        toolbar.setTitle(getActionBarTitle());
        detailsPage.setVisibility(android.view.View.VISIBLE);

        titleText.setText(book.getTitle());
        authorNameText.setText(getString(R.string.message_author_by, book.getAuthor().getName()));
        moreByText.setText(getString(R.string.message_more_by, book.getAuthor().getName()));

        // Subjects are deduplicated by splitUnique before tag views are added, and this fragment
        // is passed along with them. Without subjects the whole tag section is hidden.
        if (book.getSubjects().size() > 0) {
            AppUtils.addTextViews(this, tagsFlowLayout, R.layout.view_tags, AppUtils.splitUnique(book.getSubjects()), 0);
        } else {
            tagsContainer.setVisibility(View.GONE);
        }

        if (book.getDescriptions().size() == 0) {
            descriptionContainer.setVisibility(View.GONE);
        } else {
            String descriptionStr = "";
            // Each description is followed by a newline, so ["A", "B"] becomes "A\nB\n".
            for (String desc : book.getDescriptions()) {
                descriptionStr = descriptionStr.concat(desc).concat("\n");
            }
            descriptionText.setText(descriptionStr);
        }

        if (book.getLargeImage() != null && isAdded()) {
            RequestCreator request = Picasso.get().load(book.getLargeImage().getImageUrl(book.getImagesBaseUrl()));
            request.fit();
            request.centerInside();
            request.placeholder(R.drawable.book_cover_placeholder);
            request.error(R.drawable.book_cover_placeholder);

            request.into(coverImage, new Callback() {
                @Override
                public void onError(Exception e) {
                }

                @Override
                public void onSuccess() {
                    // On success the drawable is cast to BitmapDrawable so its bitmap can be
                    // passed to Palette for recolouring.
                    Bitmap bitmap = ((BitmapDrawable) coverImage.getDrawable()).getBitmap();
                    applyPaletteColors(bitmap);
                }
            });
        } else if (isAdded()) {
            RequestCreator request = Picasso.get().load(R.drawable.book_cover_placeholder);
            request.fit();
            request.centerInside();
            request.into(coverImage, null);
        }

        // A null or empty list hides the section. Otherwise a horizontal adapter sized from the
        // display metrics shows the books.
        if (book.getSimilarBooks() != null) {
            if (isAdded()) {
                if (book.getSimilarBooks().size() == 0) {
                    similarBooksContainer.setVisibility(View.GONE);
                } else {

                    DisplayMetrics displayMetrics = AppUtils.getDisplayMetrics(getActivity());

                    similarBooksAdapter = new FixedWidthBookAdapter(getActivity(), book.getSimilarBooks(), true, displayMetrics);
                    LinearLayoutManager lmanager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
                    similarBooksList.setLayoutManager(lmanager);
                    similarBooksList.setAdapter(similarBooksAdapter);
                }
            }
        } else {
            similarBooksContainer.setVisibility(View.GONE);
        }

        moreByText.setText(getString(R.string.message_more_by, book.getAuthor().getName()));

        // The listen button is shown only when the book has an audio book id.
        if (book.getAudioBookId() != null) {
            listenBookButton.setVisibility(View.VISIBLE);
        } else {
            listenBookButton.setVisibility(View.GONE);
        }
    }

    public boolean canStartDownload() {
        // Tracing the cases: with no record, or a record without a downloadId, the method toasts
        // and returns true. With a downloadId and a file path it returns false without a message.
        // With a downloadId but no path it shows the in-progress message, then toasts and returns
        // true. Any stored downloadId is copied into downloadTime.
        if (download != null) {
            if (download.downloadId != null) {
                downloadTime = download.downloadId;
                if (download.filePath != null) {
                    return false;
                } else {
                    showError(getString(R.string.message_download_in_progress), null);
                }
            }
        }
        Toast.makeText(getActivity(), getString(R.string.message_downloading_name, getBookTitle()), Toast.LENGTH_LONG)
                .show();
        return true;
    }

    public void showLoading() {
        // Only the page spinner is touched; hideLoading reverses it, and the download progress bar
        // is handled separately.
        progressBar.setVisibility(View.VISIBLE);
    }
}
