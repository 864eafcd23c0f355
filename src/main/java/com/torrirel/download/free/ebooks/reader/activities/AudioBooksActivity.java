/*
 * Shows the audiobook catalogue as four swipeable tabs: categories, books grouped by category, top
 * books and books grouped by author. onCreate wires SectionsPagerAdapter into the ViewPager and
 * TabLayout and opens on the second tab, and the adapter builds each page fragment with the
 * arguments that select what it lists. The toolbar search sends queries of four or more characters
 * to ContainerActivity, and the library action opens LibraryActivity. Back navigation shows a
 * loaded interstitial first, and getAdUnitResId supplies the ad unit strings that the ad base
 * class asks for by format code.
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

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.db.AppUtils;
import app.audio.details.AudioBooksFragment;
import app.audio.details.BookListFragment;
import app.audio.details.CategoryListFragment;
import app.ads.base.AdBillingActivity;

import com.google.android.material.tabs.TabLayout;
import com.torrirel.download.free.ebooks.reader.R;

import java.util.Locale;

public class AudioBooksActivity extends AdBillingActivity {

    public ViewPager viewPager;
    public SectionsPagerAdapter pagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_books);
        setupToolbar();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        viewPager = (ViewPager) findViewById(R.id.pager);

        TabLayout tabs = (TabLayout) findViewById(R.id.sliding_tabs);
        // The adapter's page count (4) has to match the positions handled in getItem() and getPageTitle().
        pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        // setupWithViewPager() fills the tab strip from the pager's adapter and uses
        // getPageTitle() for the labels.
        viewPager.setAdapter(pagerAdapter);
        if (tabs != null) {
            tabs.setupWithViewPager(viewPager);
        }
        // Position 1 is the books-by-category page, so the screen opens there rather than on the
        // categories list.
        viewPager.setCurrentItem(1);
        // There are four pages and a limit of four on each side, so every page fragment stays
        // alive once it is built instead of being destroyed when the user swipes away.
        viewPager.setOffscreenPageLimit(4);

        loadAds();
        loadInterstitial();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_library_and_search, menu);
        final MenuItem searchItem = menu.findItem(R.id.action_search_widget);
        // The search widget is configured from this activity's searchable metadata and starts
        // collapsed to an icon.
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) searchItem.getActionView();
        if (searchView != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setIconifiedByDefault(true);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String query) {
                    return false;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Queries shorter than four characters, such as "abc", are rejected with a
                    // toast. Returning true marks the submit as handled, so SearchView takes no
                    // default action.
                    if (query.length() < 4) {
                        Toast.makeText(AudioBooksActivity.this,
                                getString(R.string.error_search_query_length),
                                Toast.LENGTH_LONG).show();
                        return true;
                    }

                    // A long enough query opens ContainerActivity with fragment type 5 and the
                    // query stored under SearchManager.QUERY.
                    Intent intent = new Intent(AudioBooksActivity.this,
                            ContainerActivity.class);
                    intent.putExtra("fragment_type", 5);
                    intent.putExtra(SearchManager.QUERY, query);
                    // With CLEAR_TOP plus SINGLE_TOP, a ContainerActivity already in the task is
                    // reused. Activities above it are removed and the intent is delivered to it,
                    // instead of a second copy being stacked.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    // The action view is collapsed and the keyboard hidden so the search field is
                    // closed when the user comes back to this screen.
                    searchItem.collapseActionView();
                    hideKeyboard();
                    // Returning false leaves SearchView free to run its own default submit action
                    // as well.
                    return false;
                }
            });
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                FragmentManager fragmentManager = getSupportFragmentManager();
                // When the back stack is not empty, the item is left unhandled and false is returned.
                if (fragmentManager.getBackStackEntryCount() != 0)
                    return false;

                // An IllegalStateException from finish() is reported as an unhandled item rather
                // than crashing.
                try {
                    finish();
                } catch (IllegalStateException exception) {
                    return false;
                }
                return true;
            }
            case R.id.action_library: {
                AppUtils.startActivityNewTask(this, LibraryActivity.class);
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // A loaded interstitial is shown before the normal back handling closes or pops the
        // screen.
        showInterstitialIfLoaded();
        super.onBackPressed();
    }

    @Override
    public int getAdUnitResId(int adFormat) {
        // Format codes 0, 1 and 5 map to this screen's banner units, and 2, 3 and 6 map to its
        // exit interstitial units. Any other code yields 0.
        switch (adFormat) {
            case 0:
                return R.string.property_admob_banner_ad_audiobooks_activity;

            case 1:
                return R.string.property_fb_banner_ad_audiobooks_activity;

            case 5:
                return R.string.property_mopub_banner_ad_audiobooks_activity;

            case 2:
                return R.string.property_admob_interstitial_ad_audiobooks_exit;

            case 3:
                return R.string.property_fb_interstitial_ad_audiobooks_exit;

            case 6:
                return R.string.property_mopub_interstitial_ad_audiobooks_exit;

            default:
                return 0;
        }
    }

    /**
     * FragmentPagerAdapter calls getItem() only when it finds no existing fragment for a position,
     * so the arguments set here stay with the fragment it keeps.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Bundle bundle;
            Fragment fragment;
            switch (position) {
                // The categories page is flagged as nested, with setTitle off and the
                // audio_books_category action.
                case 0: // Categories
                    bundle = new Bundle();
                    bundle.putBoolean("setTitle", false);
                    bundle.putBoolean("is_nested", true);
                    bundle.putString("action", "audio_books_category");
                    fragment = new CategoryListFragment();
                    fragment.setArguments(bundle);
                    return fragment;

                case 1: // All books grouped by category
                    // Both book list pages use BookListFragment. Only books_type differs: "cat"
                    // here and "auth" at position 3.
                    fragment = new BookListFragment();
                    bundle = new Bundle();
                    bundle.putString("books_type", "cat");
                    fragment.setArguments(bundle);
                    return fragment;

                case 2: // Top books
                    fragment = new AudioBooksFragment();
                    bundle = new Bundle();
                    // The top padding clears the action bar and the tab strip and adds an 8 dp
                    // gap. For example, a 168 px bar, a 6 px indicator and 8 dp at density 3 (24
                    // px) give 198 px. The dp value is truncated to an int.
                    int padding = AppUtils.getActionBarSize(AudioBooksActivity.this) +
                            getResources().getDimensionPixelSize(R.dimen.tab_indicator_height) +
                            (int) AppUtils.dpToPx(8, AudioBooksActivity.this);
                    bundle.putInt("fragment_padding", padding);
                    fragment.setArguments(bundle);
                    return fragment;

                case 3: // All books grouped by author
                    fragment = new BookListFragment();
                    bundle = new Bundle();
                    bundle.putString("books_type", "auth");
                    fragment.setArguments(bundle);
                    return fragment;
            }

            // This return is reached only for positions outside 0 to 3, and getCount() keeps the
            // pager within that range.
            return null;
        }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are upper-cased with the device's default locale, so the letters follow that
            // language's case rules.
            Locale locale = Locale.getDefault();
            switch (position) {
                case 0:
                    return getString(R.string.title_fragment_cat_list).toUpperCase(locale);

                case 1:
                    return getString(R.string.title_fragment_books_by_cat).toUpperCase(locale);

                case 2:
                    return getString(R.string.title_fragment_top_books).toUpperCase(locale);

                case 3:
                    return getString(R.string.title_fragment_books_by_auth).toUpperCase(locale);
            }
            return null;
        }
    }
}
