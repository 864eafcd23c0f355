/*
 * Shows four book-browsing tabs in a ViewPager joined to a TabLayout, and the screen opens on the
 * second tab. SectionsPagerAdapter builds each tab's fragment and title by position, and the
 * argument bundles decide what each list shows. A submitted search of at least 4 characters starts
 * ContainerActivity with fragment_type 1, so book search results always open there. Back, and Up
 * when the back stack is empty, both call showInterstitialIfLoaded before the normal Back
 * handling.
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
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.db.AppUtils;
import app.ads.base.AdBillingActivity;
import app.audio.details.BooksByFragment;
import app.audio.details.BooksFragment;
import app.audio.details.CategoryListFragment;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.torrirel.download.free.ebooks.reader.R;

import java.util.Locale;

public class FreeClassicsActivity extends AdBillingActivity {

    /**
     * The {@link FragmentPagerAdapter} that provides the fragment for each of the tabs.
     */
    public SectionsPagerAdapter pagerAdapter;

    public ViewPager viewPager;

    /**
     * Uses the same format-to-resource scheme as ContainerActivity, with this screen's unit ids.
     * Format 4 and unlisted codes return 0.
     */
    @Override
    public int getAdUnitResId(int adFormat) {
        switch (adFormat) {
            case 0:
                return R.string.property_admob_banner_ad_free_classics_activity;
            case 1:
                return R.string.property_fb_banner_ad_free_classics_activity;
            case 2:
                return R.string.property_admob_interstitial_ad_free_classics_exit;
            case 3:
                return R.string.property_fb_interstitial_ad_free_classics_exit;
            case 5:
                return R.string.property_mopub_banner_ad_free_classics_activity;
            case 6:
                return R.string.property_mopub_interstitial_ad_free_classics_exit;
        }
        return 0;
    }

    @Override
    public void onBackPressed() {
        // The interstitial call comes before the dispatcher, so it is attempted on every Back,
        // including the Up press that onOptionsItemSelected routes here.
        showInterstitialIfLoaded();
        getOnBackPressedDispatcher().onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_free_classics);
        setupToolbar();
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Create the adapter that will return a fragment for each of the primary sections of the activity.
        // Set up the ViewPager with the sections adapter.
        viewPager = (ViewPager) findViewById(R.id.pager);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
        pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager takes the tab labels from getPageTitle, so the tab order follows the
        // adapter's positions.
        tabLayout.setupWithViewPager(viewPager);
        // Position 1 is the category-based BooksByFragment, so the screen opens on that tab rather
        // than on the category list.
        viewPager.setCurrentItem(1);
        // With 4 pages, a limit of 4 covers every other page from any position, since the farthest
        // page is only 3 away. Once created, all tab fragments therefore stay alive while swiping.
        viewPager.setOffscreenPageLimit(4);

        loadAds();
        loadInterstitial();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_library_and_search, menu);
        final MenuItem searchItem = menu.findItem(R.id.action_search_widget);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) searchItem.getActionView();
        if (searchView != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setIconifiedByDefault(true);
            SearchView.OnQueryTextListener textChangeListener = new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String newText) {
                    return false;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Queries under 4 characters are rejected with a toast and consumed, so no
                    // search starts.
                    if (query.length() < 4) {
                        Toast.makeText(FreeClassicsActivity.this, getString(R.string.error_search_query_length),
                                Toast.LENGTH_LONG).show();
                        return true;
                    }
                    // Unlike ContainerActivity's own menu, this one always uses type 1. If a
                    // ContainerActivity is already in the task, CLEAR_TOP with SINGLE_TOP brings
                    // it forward and delivers the query to its onNewIntent.
                    Intent searchIntent = new Intent(FreeClassicsActivity.this, ContainerActivity.class);
                    searchIntent.putExtra("fragment_type", 1);
                    searchIntent.putExtra("query", query);
                    searchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(searchIntent);
                    searchItem.collapseActionView();
                    hideKeyboard();
                    return false;
                }
            };
            searchView.setOnQueryTextListener(textChangeListener);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // Up acts like Back, including the interstitial, only while the back stack is empty.
                // Otherwise it is not consumed.
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    try {
                        onBackPressed();
                        return true;
                    } catch (IllegalStateException e) {
                        return false;
                    }
                }
                return false;
            case R.id.action_library:
                AppUtils.startActivityNewTask(this, LibraryActivity.class);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A {@link FragmentPagerAdapter} that returns the fragment for each of the four tabs.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Positions 0 to 3 must match the titles in getPageTitle(position) and the count of 4 in getCount(). Any
         * other position returns null.
         */
        @Override
        public Fragment getItem(int position) {
            Bundle arg;
            switch (position) {
                case 0:
                    arg = new Bundle();
                    // Inside the pager, the category list gets no title of its own, is marked
                    // nested, and receives the action "books_category".
                    arg.putBoolean("setTitle", false);
                    arg.putBoolean("is_nested", true);
                    arg.putString("action", "books_category");
                    Fragment catFragment = new CategoryListFragment();
                    catFragment.setArguments(arg);
                    return catFragment;
                case 1:
                    Fragment booksByCat = new BooksByFragment();
                    arg = new Bundle();
                    // Tabs 1 and 3 both use BooksByFragment and differ only in books_type: "cat"
                    // here and "auth" for tab 3.
                    arg.putString("books_type", "cat");
                    booksByCat.setArguments(arg);
                    return booksByCat;
                case 2:
                    Fragment topFragment = new BooksFragment();
                    arg = new Bundle();
                    arg.putBoolean("is_nested", true);
                    // Top padding is the sum of AppUtils.getActionBarSize, the tab indicator
                    // height in pixels, and 8 dp from AppUtils.dpToPx truncated to int. For
                    // example, parts of 168, 6 and 24.0 give a padding of 198.
                    int padding = AppUtils.getActionBarSize(FreeClassicsActivity.this)
                            + getResources().getDimensionPixelSize(R.dimen.tab_indicator_height) + (int) AppUtils.dpToPx(8, FreeClassicsActivity.this);
                    arg.putInt("fragment_padding", padding);
                    topFragment.setArguments(arg);
                    return topFragment;
                case 3:
                    Fragment booksByAuth = new BooksByFragment();
                    arg = new Bundle();
                    arg.putString("books_type", "auth");
                    booksByAuth.setArguments(arg);
                    return booksByAuth;
            }
            return null;
        }

        /**
         * Must stay equal to the number of cases in getItem and getPageTitle. A larger count would
         * hand the pager null fragments and null titles.
         */
        @Override
        public int getCount() {
            // Show 4 total pages.
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Upper-casing uses the default locale read on each call, which matters for
            // locale-specific letters such as the Turkish dotted i. Positions outside 0 to 3
            // return null.
            Locale l = Locale.getDefault();
            switch (position) {
                case 0:
                    return getString(R.string.title_fragment_cat_list).toUpperCase(l);
                case 1:
                    return getString(R.string.title_fragment_books_by_cat).toUpperCase(l);
                case 2:
                    return getString(R.string.title_fragment_top_books).toUpperCase(l);
                case 3:
                    return getString(R.string.title_fragment_books_by_auth).toUpperCase(l);
            }
            return null;
        }
    }
}
