/*
 * Shows one content screen at a time inside R.id.container and picks it from the "fragment_type"
 * extra and the other extras of the current intent. openFragmentFromIntent builds the fragment and
 * its argument bundle, and showFragment pushes it as a named back-stack entry. onBackStackChanged
 * then makes the top fragment's toolbar the action bar and tells selection-aware fragments they
 * are active again. A search from the menu restarts this same activity with new extras, which
 * arrive through onNewIntent. A commit the fragment manager refuses sets pendingFragmentLoad, and
 * onPostResume replays the current intent.
 */
package com.torrirel.download.free.ebooks.reader.activities;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import app.db.AppUtils;
import app.ads.base.AdBillingActivity;
import app.model.contracts.SelectionListener;
import app.model.contracts.ToolbarHost;
import app.audio.details.AudioBookDetailsFragment;
import app.audio.details.AudioBooksFragment;
import app.audio.details.AudioSearchFragment;
import app.audio.details.BookDetailsFragment;
import app.audio.details.BookTracksFragment;
import app.audio.details.BooksFragment;
import app.audio.details.SearchResultsFragment;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.torrirel.download.free.ebooks.reader.R;

/**
 * Hosts one screen at a time in R.id.container, picked by the "fragment_type" extra. The activity
 * adds itself to the fragment manager's listener list in onCreate and removes itself in onDestroy;
 * onBackStackChanged() is that callback.
 */
public class ContainerActivity extends AdBillingActivity implements FragmentManager.OnBackStackChangedListener {
    /**
     * Set by showFragment when the transaction throws IllegalStateException, for example once the
     * activity state has been saved. onPostResume clears it and rebuilds the fragment from the
     * current intent, so the requested screen is not lost.
     */
    public boolean pendingFragmentLoad;

    /**
     * A missing "fragment_type" extra gives -1, which matches no case, so nothing is shown. Each
     * case copies only its own extras into a fresh argument bundle. Cases 1 and 5 may instead
     * refill a search screen that is already visible.
     */
    public void openFragmentFromIntent() {
        switch (getIntent().getIntExtra("fragment_type", -1)) {
            case 0:
                String book_id = getIntent().getStringExtra("book_id");
                Bundle bookDetailBundle = new Bundle();
                bookDetailBundle.putString("book_id", book_id);
                Fragment bookDetailsFragment = new BookDetailsFragment();
                bookDetailsFragment.setArguments(bookDetailBundle);
                showFragment(bookDetailsFragment);
                return;
            case 1:
                String query = getIntent().getStringExtra("query");
                Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.container);
                // If an instance of SearchResultsFragment is already added and visible, simply reuse it for showing new results
                if (currentFragment != null && currentFragment instanceof SearchResultsFragment && currentFragment.isVisible()) {
                    SearchResultsFragment visibleFragment = (SearchResultsFragment) currentFragment;
                    // Setting hasMore to null and the cursor to empty restarts paging from the
                    // first page. The list is cleared and the adapter notified before loading, so
                    // the old query's results never appear under the new title. No back-stack
                    // entry is added on this path, so Back does not step through earlier queries.
                    visibleFragment.hasMore = null;
                    visibleFragment.nextCursor = "";
                    visibleFragment.query = query;
                    visibleFragment.books.clear();
                    visibleFragment.adapter.notifyDataSetChanged();
                    visibleFragment.toolbar.setTitle(visibleFragment.query);
                    visibleFragment.showLoading();
                    visibleFragment.loadSearch(query);
                } else {
                    // if an instance of search results fragment wasn't present and visible, add it to the activity
                    Fragment searchResultsFragment = new SearchResultsFragment();
                    Bundle searchResultsBundle = new Bundle();
                    searchResultsBundle.putString("query", query);
                    searchResultsFragment.setArguments(searchResultsBundle);
                    showFragment(searchResultsFragment);
                }
                return;
            case 2:
                // The "books_type" value becomes the bundle key and the query becomes its value.
                // For example, books_type "cat" with query "Poetry" gives the argument "cat" =
                // "Poetry". The same query is also set directly as the fragment's title.
                String booksType = getIntent().getStringExtra("books_type");
                String booksTitle = getIntent().getStringExtra("query");
                Bundle booksArgs = new Bundle();
                booksArgs.putString(booksType, booksTitle);
                booksArgs.putBoolean("is_nested", false);
                BooksFragment booksFragment = new BooksFragment();
                booksFragment.title = booksTitle;
                booksFragment.setArguments(booksArgs);
                showFragment(booksFragment);
                return;
            case 3:
                // Uses the same key scheme as case 2, for the audio book list.
                String audioBooksType = getIntent().getStringExtra("books_type");
                String audioBooksTitle = getIntent().getStringExtra("query");
                Bundle audioBooksArgs = new Bundle();
                audioBooksArgs.putString(audioBooksType, audioBooksTitle);
                audioBooksArgs.putBoolean("is_nested", false);
                AudioBooksFragment audioBooksFragment = new AudioBooksFragment();
                audioBooksFragment.title = audioBooksTitle;
                audioBooksFragment.setArguments(audioBooksArgs);
                showFragment(audioBooksFragment);
                return;
            case 4:
                Fragment audioBookDetailsFragment = new AudioBookDetailsFragment();
                String bookId = getIntent().getStringExtra("book_id");
                // -1 is forwarded when the intent carries no "track_no".
                int track_no = getIntent().getIntExtra("track_no", -1);
                Bundle audioBookDetailBundle = new Bundle();
                audioBookDetailBundle.putString("book_id", bookId);
                audioBookDetailBundle.putInt("track_no", track_no);
                audioBookDetailsFragment.setArguments(audioBookDetailBundle);
                showFragment(audioBookDetailsFragment);
                return;
            case 5:
                String audioQuery = getIntent().getStringExtra("query");
                Fragment currentSearchFragment = getSupportFragmentManager().findFragmentById(R.id.container);
                // If an instance of AudioSearchFragment is already added and visible, simply reuse it for showing new results
                if (currentSearchFragment != null && currentSearchFragment instanceof AudioSearchFragment && currentSearchFragment.isVisible()) {
                    AudioSearchFragment visibleSearchFragment = (AudioSearchFragment) currentSearchFragment;
                    // Does the same in-place reset as case 1, but this fragment's paging field is
                    // named cursor and it reloads through loadResults.
                    visibleSearchFragment.hasMore = null;
                    visibleSearchFragment.cursor = "";
                    visibleSearchFragment.query = audioQuery;
                    visibleSearchFragment.books.clear();
                    visibleSearchFragment.adapter.notifyDataSetChanged();
                    visibleSearchFragment.toolbar.setTitle(visibleSearchFragment.query);
                    visibleSearchFragment.showLoading();
                    visibleSearchFragment.loadResults(audioQuery);
                } else {
                    Fragment audioSearchFragment = new AudioSearchFragment();
                    Bundle audioSearchBundle = new Bundle();
                    audioSearchBundle.putString("query", audioQuery);
                    audioSearchFragment.setArguments(audioSearchBundle);
                    showFragment(audioSearchFragment);
                }
                return;
            case 6:
                Fragment bookTracksFragment = new BookTracksFragment();
                // The JSON string is forwarded unparsed in the arguments.
                String audioBookJson = getIntent().getStringExtra("audio_book_json");
                Bundle bookTracksBundle = new Bundle();
                bookTracksBundle.putString("audio_book_json", audioBookJson);
                bookTracksFragment.setArguments(bookTracksBundle);
                showFragment(bookTracksFragment);
        }
    }

    /**
     * Replaces the container content and names the back-stack entry after the fragment's simple
     * class name. The fragment shown before the replace is captured first and handed to
     * pauseFragment only after the commit.
     */
    public void showFragment(Fragment fragment) {
        /* If the transaction can't be committed now, the flag is set
         * and the fragment is opened again in onPostResume()
         */
        try {
            FragmentManager fManager = getSupportFragmentManager();
            Fragment currentFragment = fManager.findFragmentById(R.id.container);
            FragmentTransaction fTransaction = fManager.beginTransaction();
            // The new fragment is added, not swapped in, so the earlier fragment stays attached
            // beneath it. Popping this entry removes only the new fragment and leaves the earlier
            // one on top again.
            fTransaction.add(R.id.container, fragment, fragment.getClass().getSimpleName());
            // The simple class name is used as both the tag and the back-stack name, so two
            // screens of the same type share one name.
            String name = fragment.getClass().getSimpleName();
            // Only a transaction that allows it gets the named entry. Otherwise addToBackStack
            // throws into the same catch, and the load is deferred.
            fTransaction.addToBackStack(name);
            // commit() is asynchronous. The back-stack listener fires only once the transaction
            // executes, and that is where the toolbar is switched.
            fTransaction.commit();
            // The earlier fragment may be null. pauseFragment ignores null and any type it does
            // not list.
            pauseFragment(currentFragment);
        } catch (IllegalStateException e) {
            pendingFragmentLoad = true;
        }
    }

    /**
     * Maps an ad format code to the string resource that holds its unit id. Format 4 and every
     * code not listed return 0, which is not a valid resource id.
     */
    @Override
    public int getAdUnitResId(int adFormat) {
        switch (adFormat) {
            case 0:
                return R.string.property_admob_banner_ad_container_activity;
            case 1:
                return R.string.property_fb_banner_ad_container_activity;
            case 2:
                return R.string.property_admob_interstitial_ad_download;
            case 3:
                return R.string.property_fb_interstitial_ad_download;
            case 5:
                return R.string.property_mopub_banner_ad_container_activity;
            case 6:
                return R.string.property_mopub_interstitial_ad_download;
        }
        return 0;
    }

    /**
     * Only these three types are cast to SelectionListener. A new SelectionListener fragment must
     * be added both here and in resumeFragment.
     */
    public void pauseFragment(Fragment fragment) {
        if (fragment instanceof BookDetailsFragment || fragment instanceof BooksFragment || fragment instanceof SearchResultsFragment) {
            ((SelectionListener) fragment).onSelectionEnd();
        }
    }

    /**
     * Runs after every executed push or pop. The fragment now on top gets onSelectionStart, and
     * its toolbar becomes the action bar with Up shown. Every fragment placed in the container is
     * cast to ToolbarHost here, so each one must implement it.
     */
    @Override
    public void onBackStackChanged() {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (currentFragment != null) {
            resumeFragment(currentFragment);
            Toolbar toolbar = ((ToolbarHost) currentFragment).getToolbar();
            if (toolbar != null) {
                try {
                    // A NoClassDefFoundError while installing the toolbar is swallowed, so the
                    // rest of the callback, including the empty-stack check, still runs.
                    setSupportActionBar(toolbar);
                    if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                } catch (NoClassDefFoundError ignore) {
                    // ignored
                }
            }
        }
        // With no entries left, the container holds no pushed screen, so the activity closes
        // instead of showing an empty area.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            finish();
        }
    }

    /**
     * Counterpart of pauseFragment, using the same three types and the same SelectionListener
     * cast. onBackStackChanged calls it for whichever fragment is on top after the change.
     */
    public void resumeFragment(Fragment fragment) {
        if (fragment instanceof BookDetailsFragment || fragment instanceof BooksFragment || fragment instanceof SearchResultsFragment) {
            ((SelectionListener) fragment).onSelectionStart();
        }
    }

    /**
     * With exactly one entry on the stack, Back closes the activity rather than popping to an
     * empty container. When this activity is the task root, HomeActivity is started first with
     * "updateDialogShown" set to true, so closing does not leave the task empty.
     */
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            if (isTaskRoot()) {
                Intent intent = new Intent(this, HomeActivity.class);
                intent.putExtra("updateDialogShown", true);
                startActivity(intent);
            }
            finish();
        } else {
            // With more than one entry, the dispatcher handles Back so the fragment manager can
            // pop the top entry; that pop in turn triggers onBackStackChanged.
            getOnBackPressedDispatcher().onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        // listen to back stack changes
        getSupportFragmentManager().addOnBackStackChangedListener(this);
        // Called only after the listener is registered, so the first commit's back-stack change
        // already installs the fragment's toolbar.
        openFragmentFromIntent();
        loadAds();
        loadInterstitial();
    }

    /**
     * Search is wired only when the menu item has a SearchView action view. Without one, the menu
     * still inflates but there is no submit handling.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_library_and_search, menu);
        final MenuItem searchItem = menu.findItem(R.id.action_search_widget);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) searchItem.getActionView();
        if (searchView != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setIconifiedByDefault(true);
            SearchView.OnQueryTextListener textListener = new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String newText) {
                    return false;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Queries shorter than 4 characters, such as "war", only show an error toast.
                    // Returning true marks the submit as handled, so the SearchView starts no
                    // search of its own.
                    if (query.length() < 4) {
                        Toast.makeText(ContainerActivity.this, getString(R.string.error_search_query_length),
                                Toast.LENGTH_LONG).show();
                        return true;
                    }
                    Intent searchIntent = new Intent(ContainerActivity.this, ContainerActivity.class);
                    Fragment currentFragment = ContainerActivity.this.getSupportFragmentManager().findFragmentById(R.id.container);
                    // Book-related screens search books (type 1). Any other screen, including an
                    // empty container where instanceof is false, searches audio books (type 5).
                    if (currentFragment instanceof BookDetailsFragment || currentFragment instanceof BooksFragment || currentFragment instanceof SearchResultsFragment) {
                        searchIntent.putExtra("fragment_type", 1);
                    } else {
                        searchIntent.putExtra("fragment_type", 5);
                    }
                    searchIntent.putExtra("query", query);
                    // The intent targets this same activity. With SINGLE_TOP and CLEAR_TOP, the
                    // running instance gets it in onNewIntent instead of a new instance being
                    // created.
                    searchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(searchIntent);
                    searchItem.collapseActionView();
                    hideKeyboard();
                    return false;
                }
            };
            searchView.setOnQueryTextListener(textListener);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // Removes the listener registered in onCreate.
        getSupportFragmentManager().removeOnBackStackChangedListener(this);
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent newIntent) {
        // setIntent must come first because openFragmentFromIntent reads getIntent(); without it,
        // the previous extras would be replayed.
        setIntent(newIntent);
        openFragmentFromIntent();
        super.onNewIntent(newIntent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // Up finishes only when the back stack holds one entry. At other counts the item
                // is not consumed here.
                if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
                    try {
                        finish();
                        return true;
                    } catch (IllegalStateException e) {
                        return false;
                    }
                }
                return false;
            // Library opens through AppUtils.startActivityNewTask, and the item is consumed.
            case R.id.action_library:
                AppUtils.startActivityNewTask(this, LibraryActivity.class);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPostResume() {
        // Runs once the activity has resumed, when commits are allowed again. The flag is cleared
        // before the retry so that a further failure can set it anew. The retry uses the extras of
        // the current intent.
        if (pendingFragmentLoad) {
            pendingFragmentLoad = false;
            openFragmentFromIntent();
        }
        super.onPostResume();
    }
}
