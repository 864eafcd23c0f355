/*
 * Hosts five swipeable tabs of book-browsing lists under a tab strip. onCreateView finds the
 * ViewPager and TabPageIndicator. onActivityCreated then wires them together through
 * SectionsPagerAdapter, which creates each tab's fragment with arguments chosen by position and
 * supplies its upper-cased title. Both switches in the adapter use the same position constants, so
 * a tab's content and its title come from the same index, and TOTAL_FRAGS must match the number of
 * cases. The category-books tab is shown first.
 */
package com.torrirel.download.free.ebooks.reader.fragments;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torrirel.download.free.ebooks.reader.R;
import com.torrirel.download.free.ebooks.reader.activities.NavDrawerActivity;
import com.viewpagerindicator.TabPageIndicator;

import app.audio.details.BooksByFragment;
import app.audio.details.BooksFragment;
import app.audio.details.CategoryListFragment;

import java.util.Locale;

/**
 * Tab hosting fragment that sets tabs for hosted fragments
 */
public class HomeFragment extends Fragment implements NavigationDrawerFragment.GetTitleCallback{

    ViewPager mViewPager;
    SectionsPagerAdapter mSectionsPagerAdapter;
    TabPageIndicator mTabPageIndicator;

    /**
     * Tab positions run from 0 to 4 in this order; getCount returns TOTAL_FRAGS, so the pager only
     * asks for these indices.
     */
    private static final int TOTAL_FRAGS = 5;
    private static final int CAT_LIST = 0;
    private static final int BOOKS_BY_CAT = 1;
    private static final int TOP_BOOKS = 2;
    private static final int BOOKS_BY_AUTH = 3;
    private static final int BOOKS_BY_LANG = 4;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_home, container, false);

        mViewPager = (ViewPager) view.findViewById(R.id.pager);
        mTabPageIndicator = (TabPageIndicator) view.findViewById(R.id.indicator);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The child fragment manager owns the tab fragments, so they belong to this fragment
        // rather than to the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // Passing BOOKS_BY_CAT here and to setCurrentItem starts both the strip and the pager on
        // tab 1.
        mTabPageIndicator.setViewPager(mViewPager, BOOKS_BY_CAT);
        mViewPager.setCurrentItem(BOOKS_BY_CAT);
        // Keeps up to three pages on each side of the current one; from the starting tab 1 that
        // covers pages 0 to 4, all five tabs.
        mViewPager.setOffscreenPageLimit(3);
        // The indicator passes on page changes from the pager it was attached to by setViewPager;
        // this listener moves the strip highlight to the selected tab.
        mTabPageIndicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mTabPageIndicator.setCurrentItem(position);
            }
        });
    }

    @Override
    public void onResume() {
        // The host is then cast to NavDrawerActivity to set the action bar title, so this fragment
        // can only be hosted by that activity.
        super.onResume();
        ((NavDrawerActivity)getActivity()).setActionBarTitle(getString(R.string.title_fragment_home));
    }

    /**
     * Returns appropriate fragments for current tab from page position
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Stays null only for a position outside 0 to 4, which getCount keeps the pager from
            // requesting.
            Fragment fragment = null;

            // Each case gets its own Bundle, and only the BooksByFragment tabs carry a "books_type".
            Bundle args = new Bundle();
            switch (position) {
                case CAT_LIST:
                    // The category list tab gets three values: setTitle false, is_nested true, and
                    // the action "books_category".
                    args.putBoolean("setTitle", false);
                    args.putBoolean("is_nested", true);
                    args.putString("action", "books_category");
                    fragment = new CategoryListFragment();
                    fragment.setArguments(args);
                    break;
                case BOOKS_BY_CAT:
                    fragment = new BooksByFragment();
                    args = new Bundle();
                    args.putString("books_type", "cat");
                    fragment.setArguments(args);
                    break;
                case TOP_BOOKS:
                    // The top-books tab gets a Bundle with no "books_type".
                    fragment = new BooksFragment();
                    args = new Bundle();
                    args.putBoolean("is_nested", true);
                    fragment.setArguments(args);
                    break;
                case BOOKS_BY_AUTH:
                    fragment = new BooksByFragment();
                    args = new Bundle();
                    args.putString("books_type", "auth");
                    fragment.setArguments(args);
                    break;
                case BOOKS_BY_LANG:
                    fragment = new BooksByFragment();
                    args = new Bundle();
                    args.putString("books_type", "lang");
                    fragment.setArguments(args);
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return TOTAL_FRAGS;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are upper-cased with the device's default locale so that language's case
            // rules apply.
            Locale l = Locale.getDefault();
            String title = null;
            switch (position) {
                case CAT_LIST:
                    title = getString(R.string.title_fragment_cat_list).toUpperCase(l);
                    break;
                case BOOKS_BY_CAT:
                    title = getString(R.string.title_fragment_books_by_cat).toUpperCase(l);
                    break;
                case TOP_BOOKS:
                    title = getString(R.string.title_fragment_top_books).toUpperCase(l);
                    break;
                case BOOKS_BY_AUTH:
                    title = getString(R.string.title_fragment_books_by_auth).toUpperCase(l);
                    break;
                case BOOKS_BY_LANG:
                    title = getString(R.string.title_fragment_books_by_lang).toUpperCase(l);
                    break;
            }
            return title;
        }
    }

    /**
     * Returns the same string resource that onResume sets as the action bar title.
     */
    @Override
    public String getTitle() {
        return getString(R.string.title_fragment_home);
    }
}
