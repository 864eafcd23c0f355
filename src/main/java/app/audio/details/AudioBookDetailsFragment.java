/*
 * Shows one audiobook's details screen: onCreate takes the book id and an optional track number
 * from the arguments, then uses a locally stored JSON copy of the book or requests it from the
 * backend. bindBook fills the title, author, description, tags, cover and the similar and related
 * book lists, running from onActivityCreated when the book is already held or from onDataLoaded
 * when the request answers. The loaded cover feeds a palette that recolours dividers, tags and the
 * stored toolbar colour, and the scroll listener fades that colour into the toolbar as the header
 * scrolls away. Unless the user is ad-free, a native ad is requested in onCreateView and shown in
 * its card by onAdLoaded. The fragment registers with EventBus in onCreate and unregisters in
 * onDestroy, and its two event handlers replace the held book without rebinding any views.
 */
package app.audio.details;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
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

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.content.ContextCompat;
import androidx.palette.graphics.Palette;
import androidx.palette.graphics.Target;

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
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.torrirel.download.free.ebooks.reader.R;
import com.torrirel.download.free.ebooks.reader.activities.AudioPlayerActivity;
import com.torrirel.download.free.ebooks.reader.activities.ContainerActivity;
import com.torrirel.download.free.ebooks.reader.gson.AudioBookGson;
import com.torrirel.download.free.ebooks.reader.gson.AudioTrackGson;
import com.torrirel.download.free.ebooks.reader.views.ElevatedLinearLayout;
import com.torrirel.download.free.ebooks.reader.views.HorizontalFlowLayout;
import com.torrirel.download.free.ebooks.reader.views.NotifyingScrollView;
import com.torrirel.download.free.ebooks.reader.web.BackendService;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import com.ebooks.reader.data.db.AudioBook;
import app.db.AppConfig;
import app.db.AppUtils;
import app.ui.adapter.FixedWidthAudioBookAdapter;
import app.network.BackendClient;
import app.model.contracts.ToolbarHost;
import app.audio.events.BookChangedEvent;
import app.audio.events.BookLoadedEvent;
import app.download.util.NativeAdLoader;
import app.download.util.SortPreferences;
import retrofit2.Call;

/**
 * The fragment is itself the click listener for its buttons and tag views, the listener for its
 * own native ad, and the ToolbarHost that hands out its toolbar.
 */
public class AudioBookDetailsFragment extends BaseBooksFragment implements View.OnClickListener, NativeAdListener, ToolbarHost {
    public FloatingActionButton listenButton;
    public TextView titleText;
    public TextView authorText;
    public ImageView coverImage;
    public TextView descriptionText;
    public View descriptionContainer;
    public Button readMoreButton;
    public View moreByAuthorButton;
    public TextView moreByText;
    public View tagsContainer;
    public TextView tagsText;
    public HorizontalFlowLayout tagsLayout;
    public View toolbarDropshadow;
    public RecyclerView similarBooksView;
    public RecyclerView relatedBooksView;
    public View relatedBooksContainer;
    public LinearLayout adChoicesContainer;
    public RelativeLayout toolbarPanel;
    public MediaView nativeAdMedia;

    public DisplayMetrics displayMetrics;

    public Toolbar toolbar;
    public ElevatedLinearLayout toolbarContainer;
    /**
     * Starts as a colour resource id, not a colour value. onCreate replaces it with the resolved
     * colour, and a vibrant palette swatch may replace it again before the scroll listener reads
     * its RGB channels.
     */
    public int toolbarColor = R.color.app_primary;

    public TextView dividerRelatedBooks;
    public TextView dividerSimilarBooks;
    public View container;
    public Snackbar snackbar;
    /**
     * Read from the "book_id" argument, with "" as the default, and reused by the snackbar retry
     * to request the same book again.
     */
    public String bookId;
    /**
     * -1 means no track should start; any value above -1 makes onActivityCreated launch the player
     * at that track index when the book is already held.
     */
    public int trackNumber;
    public NotifyingScrollView scrollView;
    public NativeAd nativeAd;
    public NativeAdLayout nativeAdLayout;
    public AudioBookGson book;
    public View readBookButton;
    public ProgressBar progressBar;
    public View nativeAdContainer;
    public TextView nativeAdTitle;
    public TextView nativeAdBody;
    public TextView nativeAdCallToAction;

    /**
     * Puts the book id and track number under the same keys that onCreate reads ("book_id",
     * "track_no"), with fragment_type 4 set for ContainerActivity.
     */
    public static void openBookAtTrack(String bookId, int trackNumber, Context context) {
        Intent intent = new Intent(context, ContainerActivity.class);
        intent.putExtra("fragment_type", 4);
        intent.putExtra("book_id", bookId);
        intent.putExtra("track_no", trackNumber);
        context.startActivity(intent);
    }

    /**
     * Same as openBookAtTrack but without track_no, so onCreate reads the track as -1 and nothing
     * starts playing automatically.
     */
    public static void openBook(String bookId, Context context) {
        Intent intent = new Intent(context, ContainerActivity.class);
        intent.putExtra("fragment_type", 4);
        intent.putExtra("book_id", bookId);
        context.startActivity(intent);
    }

    /**
     * Returns at once for a null or recycled bitmap. Otherwise each of the three swatches is
     * applied only if the palette found it, so a missing swatch leaves the earlier colours of
     * those views unchanged.
     */
    public void applyPaletteColors(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        // Palette generation runs off the caller's thread, and the listener is called back once
        // the colours are ready.
        Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
            @SuppressLint("ResourceAsColor")
            @Override
            public void onGenerated(Palette palette) {
                Palette.Swatch swatch = palette.getVibrantSwatch();
                Palette.Swatch mutedSwatch = palette.getSwatchForTarget(Target.MUTED);
                Palette.Swatch mutedDarkSwatch = palette.getSwatchForTarget(Target.DARK_MUTED);

                if (swatch != null) {
                    int vibrantColor = swatch.getRgb();
                    coverImage.setBackgroundColor(vibrantColor);
                    dividerSimilarBooks.setTextColor(vibrantColor);
                    dividerRelatedBooks.setTextColor(vibrantColor);
                    tagsText.setTextColor(vibrantColor);
                    // Only stored here; the toolbar shows the new colour on the next scroll event,
                    // because only the scroll listener paints its background.
                    toolbarColor = vibrantColor;
                }

                if (mutedSwatch != null) {
                    toolbarPanel.setBackgroundColor(mutedSwatch.getRgb());
                }

                if (mutedDarkSwatch != null) {
                    // Casts every child of tagsLayout to TextView, so the layout must hold only
                    // the tag views that bindBook added. Those are added before the cover load
                    // starts, so they exist when this runs.
                    int tagsCount = tagsLayout.getChildCount();
                    for (int i = 0; i < tagsCount; i++) {
                        TextView tag = (TextView) tagsLayout.getChildAt(i);
                        tag.setBackgroundColor(mutedDarkSwatch.getRgb());
                        tag.setTextColor(mutedDarkSwatch.getTitleTextColor());
                    }
                }
            }
        });

    }

    @Override
    public void onDataLoaded(Object data) {
        // The response is expected to be an AudioBookGson; any other type fails this cast.
        book = (AudioBookGson) data;
        bindBook();
    }

    /**
     * Builds a new BackendClient on every call and queues getAudioBook without waiting. The answer
     * comes back through the ResponseCallback built around this fragment. The snackbar retry calls
     * this method again.
     */
    public void loadBook(String bookId) {
        client = new BackendClient(AppConfig.BACKEND_URL, getActivity().getApplicationContext(), new BackendClient.ApiConfig(getActivity().getApplicationContext(), true, true));
        BackendService service = client.service;

        ResponseCallback<AudioBookGson> callback = new ResponseCallback<>(this);
        Call<AudioBookGson> endpoint = service.getAudioBook(bookId);
        endpoint.enqueue(callback);
    }

    @Override
    public void showError(String message, String action) {
        // Without a view the message is dropped. Both branches keep the snackbar up indefinitely;
        // only the action branch can retry, by showing progress and reloading bookId.
        if (getView() != null) {
            if (action == null) {
                snackbar = Snackbar.make(getView(), message, Snackbar.LENGTH_INDEFINITE);
            } else {
                snackbar = Snackbar.make(getView(), message, Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction(action, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showProgress();
                        loadBook(bookId);
                    }
                });
            }
            snackbar.show();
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

    /**
     * Falls back to the generic details title when there is no book yet or the book has no title.
     */
    public String getTitle() {
        if (book != null) {
            if (book.getTitle() != null) {
                return book.getTitle();
            } else {
                return getString(R.string.title_fragment_audio_book_details);
            }
        } else {
            return getString(R.string.title_fragment_audio_book_details);
        }
    }

    /**
     * Binding needs a book with a non-empty librivox id. Only then are the progress bar hidden and
     * the content container, hidden since onCreateView, made visible; otherwise a not-found error
     * is shown with no retry action.
     */
    public final void bindBook() {
        if (book != null && book.getLibrivoxId() != null && !book.getLibrivoxId().isEmpty()) {
            hideLoading();
            container.setVisibility(View.VISIBLE);
            // The title starts fully transparent; the scroll listener raises its alpha with the
            // same ratio it uses for the toolbar background.
            toolbar.setTitleTextColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
            toolbar.setTitle(getTitle());

            titleText.setText(book.getTitle());
            // An empty author name leaves authorText as it is in the layout.
            if (!book.getAuthor().getName().isEmpty()) {
                authorText.setText(getString(R.string.message_author_by, book.getAuthor().getName()));
            }
            // The description is treated as HTML markup; an empty one hides the whole description
            // section.
            if (book.getDescription().length() == 0) {
                descriptionContainer.setVisibility(View.GONE);
            } else {
                descriptionText.setText(Html.fromHtml(book.getDescription()));
            }

            if (book.getSubjects().size() > 0) {
                // Subjects are split into unique values and added as text views that have this
                // fragment passed along, which is how tag taps reach the R.id.text case in
                // onClick.
                AppUtils.addTextViews(this, tagsLayout, R.layout.view_tags, AppUtils.splitUnique(book.getSubjects()), 0);
            } else {
                tagsContainer.setVisibility(View.GONE);
            }

            // The placeholder shows while loading and on failure. Only a successful load reads the
            // displayed bitmap and recolours the screen, so a failed load keeps the default
            // colours.
            if (book.getLargeImage() != null) {
                RequestCreator creator = Picasso.get().load(book.getLargeImage().getUrl());
                creator.fit();
                creator.centerInside();
                creator.placeholder(R.drawable.book_cover_placeholder);
                creator.error(R.drawable.book_cover_placeholder);
                // The bitmap is taken from the image view's current drawable after Picasso sets
                // it, and is not returned by the request.
                creator.into(coverImage, new Callback() {
                    @Override
                    public void onError(Exception e) {

                    }

                    @Override
                    public void onSuccess() {
                        Bitmap bitmap = ((BitmapDrawable) coverImage.getDrawable()).getBitmap();
                        applyPaletteColors(bitmap);
                    }
                });

            } else {
                // With no large image only the placeholder is loaded, and the callback is null, so
                // the palette never runs.
                RequestCreator creator = Picasso.get().load(R.drawable.book_cover_placeholder);
                creator.fit();
                creator.centerInside();
                creator.into(coverImage, null);
            }
        } else {
            showError(getString(R.string.error_book_not_found), null);
        }
        //
        // Similar Book types
        //
        if (book.getSimilarBooks() != null && book.getSimilarBooks().size() > 0) {
            // The list scrolls horizontally; displayMetrics from onCreateView is passed to the
            // adapter.
            FixedWidthAudioBookAdapter adapter = new FixedWidthAudioBookAdapter(getActivity(), book.getSimilarBooks(), true, displayMetrics);
            similarBooksView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
            similarBooksView.setAdapter(adapter);
        } else {
            similarBooksView.setVisibility(View.GONE);
        }
        //
        // For Related Audio Books
        //
        if (book.getRelatedBooks() != null && book.getRelatedBooks().getBooks().size() > 0) {
            // Removes the first related entry whose id equals this book's, so the book is not
            // listed among its own related books. For example, [A, current, B] becomes [A, B]. The
            // removal changes the list held inside book, so a later bind of the same object finds
            // nothing left to remove.
            List<AudioBookGson> relatedBooks = book.getRelatedBooks().getBooks();
            String currentId = book.getLibrivoxId();
            for (int i = 0; i < relatedBooks.size(); i++) {
                if (relatedBooks.get(i).getLibrivoxId().equals(currentId)) {
                    relatedBooks.remove(i);
                    break;
                }
            }

            // Every remaining related entry gets this book's author object, replacing whatever
            // author it carried.
            for (AudioBookGson aBook : book.getRelatedBooks().getBooks()) {
                aBook.setAuthor(book.getAuthor());
            }

            FixedWidthAudioBookAdapter adapter = new FixedWidthAudioBookAdapter(getActivity(), book.getRelatedBooks().getBooks(), true, displayMetrics);
            relatedBooksView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
            relatedBooksView.setAdapter(adapter);
        } else {
            relatedBooksContainer.setVisibility(View.GONE);
        }
        //
        // View more of author
        //
        moreByText.setText(getString(R.string.message_more_by, book.getAuthor().getName()));
        //
        // Read Text version of book if available
        //
        if (book.getBookId() != null) {
            // The read button appears only when the audiobook carries a text book id, which the
            // read-book case in onClick opens.
            readBookButton.setVisibility(View.VISIBLE);
        }
    }

    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Click and scroll listeners are attached here rather than in onCreateView, except the tracks
     * button. The toolbar starts transparent so it can fade in.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listenButton.setOnClickListener(this);
        descriptionText.setOnClickListener(this);
        readMoreButton.setOnClickListener(this);
        moreByAuthorButton.setOnClickListener(this);
        readBookButton.setOnClickListener(this);

        scrollView.setOnScrollChangedListener(scrollListener);
        scrollView.setOverScrollEnabled(false);

        toolbar.setTitleTextColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
        toolbar.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));

        // book is non-null here only if onCreate found a stored copy or an event set it; otherwise
        // progress shows until onDataLoaded binds the network result.
        if (book != null) {
            bindBook();
            // Auto-play happens only on this path, so a book that arrives later from the network
            // is bound but never played automatically. If serialising the book yields null or the
            // activity is gone, a toast is shown instead.
            if (trackNumber > -1) {
                String json = AppUtils.toJson(book, AudioBookGson.class);
                if (json != null && getActivity() != null) {
                    AudioPlayerActivity.launch(getActivity(), json, trackNumber);
                } else {
                    Toast.makeText(getContext(), getString(R.string.error_unable_to_play_track), Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            showProgress();
        }
    }

    @Override
    public void onAdClicked(Ad ad) {

    }

    @Override
    public void onAdLoaded(Ad ad) {
        // Guards against callbacks that arrive after the fragment has left its activity, since the
        // steps below need a context.
        if (!isAdded() || isDetached()) {
            // We don't have an activity, so we can't do anything
            // with the native ad.
            return;
        }

        // Only the ad this fragment requested is shown
        if (nativeAd == null || nativeAd != ad) {
            return;
        }

        // Unregister last ad
        nativeAd.unregisterView();

        // Add the Ad view into the ad container.
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflate the Ad view.
        LinearLayout adView = (LinearLayout) inflater.inflate(R.layout.view_native_ad, nativeAdLayout, false);
        // A fresh ad view is inflated and added on every accepted load; earlier ad views are not
        // removed from nativeAdLayout.
        nativeAdLayout.addView(adView);

        nativeAdTitle = (TextView) adView.findViewById(R.id.na_title);
        nativeAdMedia = (MediaView) adView.findViewById(R.id.na_media);
        adChoicesContainer = (LinearLayout) adView.findViewById(R.id.ad_choices_container);
        nativeAdBody = (TextView) adView.findViewById(R.id.na_body);
        nativeAdCallToAction = (TextView) adView.findViewById(R.id.na_call_to_action);

        // Add Ad Choices Icon
        AdOptionsView adOptionsView = new AdOptionsView(getContext(), nativeAd, nativeAdLayout);
        // Clearing the container first keeps exactly one ad options icon.
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        // add views to card
        nativeAdBody.setText(nativeAd.getAdBodyText());
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        nativeAdTitle.setText(nativeAd.getAdvertiserName());

        // Set the layout params on the media view
        int screenWidth = (int) (displayMetrics.widthPixels - AppUtils.dpToPx(32,getContext()));
        // The media width is the display width minus 32 dp converted to pixels by AppUtils.dpToPx,
        // and NativeAdLoader turns it into layout params for this ad.
        ViewGroup.LayoutParams lp = NativeAdLoader.createAdLayoutParams(nativeAd, screenWidth, 0);
        nativeAdMedia.setLayoutParams(lp);

        // Views that react to clicks on the ad
        List<View> clickableViews = new ArrayList<>();
        // The body text and the ad options area are left out, so only the title, call to action
        // and media respond to clicks.
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        clickableViews.add(nativeAdMedia);

        // Must follow setting the layout params and the texts; unregisterView above releases the
        // views of the previous registration.
        nativeAd.registerViewForInteraction(adView, nativeAdMedia, clickableViews);

        // Show the card
        nativeAdContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // All button and tag clicks arrive here and are told apart by view id.
        switch (v.getId()) {
            case R.id.button_listen:
                {
                    if (book != null) {
                        // The last played track position is used as an index into the sections
                        // list. The player opens directly only when that track's download status
                        // equals COMPLETED and an activity is attached; that path also records the
                        // book as accessed. Any other state opens the track list with the book as
                        // JSON.
                        int lastTrack = book.getLastPlayedTrackPosition();
                        AudioTrackGson trackToPlay = book.getSections().get(lastTrack);
                        if (trackToPlay.getIsDownloaded() == AudioTrackGson.DownloadStatus.COMPLETED.ordinal() && getActivity() != null) {
                            String json = AppUtils.toJson(book, AudioBookGson.class);
                            AudioPlayerActivity.launch(getActivity(), json, lastTrack);
                            AppUtils.markAudioBookAccessed(getActivity(), book.getLibrivoxId());
                        } else  {
                            BookTracksFragment.launch(AppUtils.toJson(book, AudioBookGson.class), getContext());
                        }
                    }
                }
                break;
            case R.id.button_read_more:
                // Expanding removes the line limit and hides the button; tapping the description
                // itself restores the six-line limit and shows the button again.
                descriptionText.setMaxLines(Integer.MAX_VALUE);
                readMoreButton.setVisibility(View.GONE);
                break;
            case R.id.button_more_by_author:
                // Opens the audiobook listing with the "auth" query type and the author name; the
                // tag case below uses "cat" with the tag text.
                AudioBooksFragment.launch("auth", book.getAuthor().getName(), getActivity());
                break;
            case R.id.text_description:
                descriptionText.setMaxLines(6);
                readMoreButton.setVisibility(View.VISIBLE);
                break;
            // Tag views use this id, and their category text travels in the view tag.
            case R.id.text:
                AudioBooksFragment.launch("cat", String.valueOf(v.getTag()), getActivity());
                break;
            case R.id.button_read_book:
                BookDetailsFragment.launchBookDetails(book.getBookId(), getContext());
                break;
            case R.id.tracks_btn_view:
                if (book != null) {
                    BookTracksFragment.launch(AppUtils.toJson(book, AudioBookGson.class), getContext());
                }

                break;
        }
    }

    /**
     * getArguments() must be non-null here; a missing book_id falls back to "" and a missing
     * track_no to -1.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbarColor = ContextCompat.getColor(getActivity(), R.color.app_primary);
        bookId = getArguments().getString("book_id", "");
        trackNumber = getArguments().getInt("track_no", -1);

        // The network is asked only when there is no stored copy or its JSON could not be parsed
        // into a book.
        AudioBook storedBook = AppUtils.findAudioBook(getActivity(), bookId);
        if (storedBook != null) {
            book = AppUtils.fromJson(storedBook.bookJson, AudioBookGson.class);
        }

        if (book == null) {
            loadBook(bookId);
        }

        // Registered here, before any view exists, so events can replace book early; onDestroy
        // balances this call.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every view reference is taken here. onActivityCreated, bindBook and the scroll listener
        // dereference these fields, so they run only after this method.
        View view = inflater.inflate(R.layout.fragment_audio_book_details, container, false);
        this.container = view.findViewById(R.id.container);
        // Hidden until bindBook has a valid book, so empty fields never show.
        this.container.setVisibility(View.GONE);

        tagsText = (TextView) view.findViewById(R.id.tags_text);
        tagsContainer = view.findViewById(R.id.container_tags);
        tagsLayout = (HorizontalFlowLayout) view.findViewById(R.id.tags_layout);

        dividerRelatedBooks = (TextView) view.findViewById(R.id.divider_related_books);
        dividerSimilarBooks = (TextView) view.findViewById(R.id.divider_similar_books);

        listenButton = (FloatingActionButton) view.findViewById(R.id.button_listen);

        titleText = (TextView) view.findViewById(R.id.title_book);

        authorText = (TextView) view.findViewById(R.id.text_author_name);

        coverImage = (ImageView) view.findViewById(R.id.image_book);

        descriptionText = (TextView) view.findViewById(R.id.text_description);
        descriptionContainer = view.findViewById(R.id.container_description);

        readMoreButton = (Button) view.findViewById(R.id.button_read_more);

        moreByAuthorButton = view.findViewById(R.id.button_more_by_author);
        moreByText = (TextView) view.findViewById(R.id.text_more_by);

        similarBooksView = (RecyclerView) view.findViewById(R.id.recycler_view_similar_book_details);

        relatedBooksContainer = view.findViewById(R.id.container_related_books);
        relatedBooksView = (RecyclerView) view.findViewById(R.id.recycler_view_related_book_details);

        readBookButton = view.findViewById(R.id.button_read_book);

        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbarDropshadow = view.findViewById(R.id.toolbar_dropshadow);
        toolbarContainer = (ElevatedLinearLayout) view.findViewById(R.id.container_toolbar);
        toolbarPanel = (RelativeLayout) view.findViewById(R.id.toolbar_panel);

        nativeAdContainer = view.findViewById(R.id.container_native_ad_audio_books);
        nativeAdLayout = (NativeAdLayout) view.findViewById(R.id.native_ad_layout_audio_books);

        scrollView =  (NotifyingScrollView) view.findViewById(R.id.scroll_view_audio_book_details_page);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        // displayMetrics is needed by both book adapters and by the ad sizing in onAdLoaded.
        boolean adFree = SortPreferences.isAdFree(getActivity());
        displayMetrics = AppUtils.getDisplayMetrics(getActivity());

        nativeAdContainer.setVisibility(View.GONE);

        // The ad card stays hidden and no ad is requested for ad-free users; otherwise this
        // fragment receives the load callbacks.
        if (!adFree) {
            // Instantiate a NativeAd object.
            nativeAd = new NativeAd(getActivity().getApplicationContext(), getResources().getString(R.string.property_fb_native_ad_audiobook_details));

            nativeAd.setAdListener(this);

            nativeAd.loadAd();
        }

        // Unlike the other buttons, the tracks button gets its listener as soon as the view is
        // built.
        view.findViewById(R.id.tracks_btn_view).setOnClickListener(this);

        return view;
    }

    @Override
    public void onDestroy() {
        // The listener is cleared before destroying the ad, so no late ad callback reaches this
        // fragment.
        if (nativeAd != null) {
            nativeAd.setAdListener(null);
            nativeAd.destroy();
        }

        scrollView.setOnScrollChangedListener(null);
        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    @Override
    public void onError(Ad ad, AdError error) {

    }

    /**
     * Replaces the held book only when the ids match. Views are not rebound, so the screen keeps
     * the old data, but later clicks such as listen use the new book.
     */
    @Subscribe
    @SuppressWarnings("unused")
    public void onEventMainThread(BookChangedEvent event) {
        if (book != null && book.getLibrivoxId().equals(event.book.getLibrivoxId())) {
            book = event.book;
        }
    }

    /**
     * Ignores event.book and rereads the stored copy for event.bookId, without comparing that id
     * to the shown book.
     */
    @Subscribe
    public void onEventMainThread(BookLoadedEvent event) {
        AudioBook storedBook = AppUtils.findAudioBook(getContext(), event.bookId);
        // storedBook is dereferenced without a null check, so a stored row must exist for this id.
        book = AppUtils.fromJson(storedBook.bookJson, AudioBookGson.class);
    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }

    @Override
    public void onMediaDownloaded(Ad ad) {

    }

    /**
     * headerHeight is the cover height minus the toolbar height. The scroll position is clamped to
     * 0..headerHeight and mapped to an alpha of 0..255. For example, with a 600 px cover and a 150
     * px toolbar, headerHeight is 450; scrolling 225 px gives a ratio of 0.5 and an alpha of 127,
     * and any scroll of 450 px or more gives 255.
     */
    public NotifyingScrollView.OnScrollChangedListener scrollListener = new NotifyingScrollView.OnScrollChangedListener() {
        @Override
        public void onScrollChanged(ScrollView scrollView, int l, int scrollPosition, int oldl, int oldt) {
            if (isAdded() && getActivity() != null) {
                int headerHeight = coverImage.getHeight() - toolbar.getHeight();
                float ratio = (float) Math.min(Math.max(scrollPosition, 0), headerHeight) / headerHeight;
                int newAlpha = (int) (ratio * 255);
                // Only at full opacity does the toolbar get 4 dp of elevation, or a visible
                // drop-shadow view before Lollipop; at any lower alpha both are removed.
                if (newAlpha == 255) {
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
                // The toolbar background and the white title share the same alpha, so they fade in
                // together.
                toolbar.setBackgroundColor(Color.argb(newAlpha, Color.red(toolbarColor), Color.green(toolbarColor), Color.blue(toolbarColor)));
                toolbar.setTitleTextColor(Color.argb(newAlpha, Color.red(Color.WHITE), Color.green(Color.WHITE), Color.blue(Color.WHITE)));
            }

        }
    };
}
