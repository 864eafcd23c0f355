/*
 * Hosts three library pages in a ViewPager: downloads, audio books and local files. It shows icon
 * tabs, a toolbar title that follows the page, and banner ads. Storage permission is checked
 * first; if it is held, a flag is set and a StoragePermissionGrantedEvent is posted. If a
 * rationale is due, a snackbar's Allow action continues the request. Otherwise the system dialog
 * is shown, and its result is sent on to LibraryPermissions.handlePermissionResult. The pager
 * adapter records each live fragment by position, so the sort action can reach the page on screen.
 */
package com.torrirel.download.free.ebooks.reader.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.ads.base.AdBillingActivity;
import app.ads.base.LibraryPermissions;
import app.audio.details.AudioLibraryFragment;
import app.audio.details.LibraryDownloadsFragment;
import app.audio.details.LocalFilesFragment;
import app.audio.events.StoragePermissionGrantedEvent;
import app.db.AppConfig;
import app.db.AppUtils;

import com.google.android.material.snackbar.Snackbar;
import com.torrirel.download.free.ebooks.reader.R;
import com.torrirel.download.free.ebooks.reader.views.SlidingTabLayout;

import org.greenrobot.eventbus.EventBus;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;
import permissions.dispatcher.RuntimePermissions;

/**
 * The PermissionsDispatcher annotation.
 */
@RuntimePermissions
public class LibraryActivity extends AdBillingActivity
        implements ActivityCompat.OnRequestPermissionsResultCallback {
    public ViewPager viewPager;
    public LibraryPagerAdapter pagerAdapter;

    /**
     * True below API 23 or once the permissions are held. It is cleared on denial and on a retry.
     */
    public boolean storagePermissionGranted;
    public Snackbar permissionSnackbar;
    public ProgressDialog progressDialog;

    /**
     * Listeners on the default EventBus learn from this event that storage can now be read.
     */
    public void grantStoragePermission() {
        storagePermissionGranted = true;
        EventBus.getDefault().post(new StoragePermissionGrantedEvent());
    }

    public void requestStoragePermission() {
        // There are three outcomes. If permissions are already held, they are granted at once. If
        // a rationale is due, the snackbar is shown. Otherwise the system dialog is requested.
        if (PermissionUtils.hasSelfPermissions(this, LibraryPermissions.storagePermissions)) {
            grantStoragePermission();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(this, LibraryPermissions.storagePermissions)) {
            showPermissionRationale(
                    new LibraryPermissions.LibraryPermissionCallback(this));
        } else {
            // Request code 5 comes back in onRequestPermissionsResult, which hands it to
            // LibraryPermissions.
            ActivityCompat.requestPermissions(
                    this, LibraryPermissions.storagePermissions, 5);
        }
    }

    public boolean isStoragePermissionGranted() {
        return storagePermissionGranted;
    }

    public void dismissPermissionSnackbar() {
        if (permissionSnackbar != null
                && permissionSnackbar.isShown()) {
            permissionSnackbar.dismiss();
        }
    }

    public void onPermissionDenied() {
        dismissPermissionSnackbar();
        storagePermissionGranted = false;
    }

    public void retryPermissionRequest() {
        requestStoragePermission();
        storagePermissionGranted = false;
    }

    @SuppressLint("NoCorrespondingNeedsPermission")
    public void showPermissionRationale(final PermissionRequest request) {
        // The snackbar is built only on the first call. Its Allow action stays bound to the
        // request passed then, and later calls only show the same snackbar again.
        if (permissionSnackbar == null) {
            permissionSnackbar = Snackbar.make(
                    viewPager, getResources().getString(R.string.message_external_storage_rationale),
                    Snackbar.LENGTH_INDEFINITE);
            permissionSnackbar.setAction(getString(R.string.action_allow),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            request.proceed();
                        }
                    });
        }

        // This keeps a second show from being queued while the indefinite snackbar is already up
        // or waiting.
        if (!permissionSnackbar.isShownOrQueued()) {
            permissionSnackbar.show();
        }
    }

    /**
     * Keeps the toolbar title matched to the page. Page 0 shows Downloads, 1 shows Audio books and
     * 2 shows Local files. Other positions leave the title unchanged.
     */
    public class TabPageChangeListener implements ViewPager.OnPageChangeListener {
        private TabPageChangeListener() {}

        @Override
        public void onPageScrollStateChanged(int state) {}

        @Override
        public void onPageSelected(int position) {
            if (getSupportActionBar() != null) {
                switch (position) {
                    case 0:
                        getSupportActionBar().setTitle(getString(R.string.title_downloads));
                        break;

                    case 1:
                        getSupportActionBar().setTitle(getString(R.string.title_audio_books));
                        break;

                    case 2:
                        getSupportActionBar().setTitle(getString(R.string.title_local_files));
                        break;

                    default:
                }
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
    }

    public class LibraryPagerAdapter extends FragmentPagerAdapter {
        /**
         * Filled in instantiateItem and emptied in destroyItem, so it holds only fragments that
         * are currently attached.
         */
        @SuppressWarnings("Convert2Diamond")
        public SparseArray<Fragment> fragments = new SparseArray<Fragment>();

        private LibraryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.ic_open_book);

                case 1:
                    return getString(R.string.ic_headset);

                case 2:
                    return getString(R.string.ic_folder);

                default:
                    return null;
            }
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new LibraryDownloadsFragment();

                case 1:
                    return new AudioLibraryFragment();

                // Position 2 and any out-of-range position both give the local files page.
                default:
                    return new LocalFilesFragment();
            }
        }

        @Override
        public int getCount() {
            // With three pages and an offscreen limit of 3, every page stays alive once created.
            return 3;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super may return a fragment the FragmentManager already has, such as one restored
            // after recreation, without calling getItem. Recording it here catches that case too.
            final Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Dropping the entry first stops the sort action from reaching a destroyed fragment.
            fragments.remove(position);
            super.destroyItem(container, position, object);
        }
    }

    @Override
    public int getAdUnitResId(int adFormat) {
        // Ad formats 0, 1 and 5 map to AdMob, Facebook and MoPub banner units. Any other format
        // yields 0.
        int resId = 0;

        switch (adFormat) {
            case 0:
                resId = R.string.property_admob_banner_ad_library_activity;
                break;

            case 1:
                resId = R.string.property_fb_banner_ad_library_activity;
                break;

            case 5:
                resId = R.string.property_mopub_banner_ad_library_activity;
                break;

            default:
        }

        return resId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_library);
        setupToolbar();

        viewPager = (ViewPager) findViewById(R.id.pager);

        pagerAdapter = new LibraryPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        // The "current_tab" extra picks the starting page and defaults to 0. ViewPager clamps
        // out-of-range values, so 5 opens page 2.
        final int tabIndex = getIntent().getIntExtra("current_tab", 0);
        viewPager.setCurrentItem(tabIndex);
        // A limit of 3 keeps all three fragments alive, so the fragments map normally holds every
        // page.
        viewPager.setOffscreenPageLimit(3);

        if (getSupportActionBar() != null) {
            // The title of the page shown, which the tab listener below is not told about.
            new TabPageChangeListener().onPageSelected(viewPager.getCurrentItem());
        }

        SlidingTabLayout slidingTabs = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        if (slidingTabs != null) {
            slidingTabs.setCustomTabView(R.layout.tab_indicator_home, android.R.id.text1);
            slidingTabs.setSelectedIndicatorColors(
                    ContextCompat.getColor(this, R.color.app_primary));
            slidingTabs.setDistributeEvenly(true);
            slidingTabs.setViewPager(viewPager);
            slidingTabs.setOnPageChangeListener(new TabPageChangeListener());
        }

        loadAds();

        // Check storage permission
        if (AppUtils.isSdkAtLeast(Build.VERSION_CODES.M) && !PermissionUtils.hasSelfPermissions(this, AppConfig.REQUIRED_PERMISSIONS)) {
            requestStoragePermission();
            storagePermissionGranted = false;
        } else {
            // Below API 23, or with the permissions already held, no request is needed.
            storagePermissionGranted = true;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_library_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        dismissPermissionSnackbar();

        // A dialog still showing when the activity is destroyed would leak its window, so it is
        // dismissed first.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                case android.R.id.home:
                    onBackPressed();
                    return true;

                case R.id.action_reminder:
                    startActivity(new Intent(this, ReminderActivity.class));
                    break;

                case R.id.action_sort: {
                    // The sort action goes to whichever fragment sits at the current page.
                    final int currentItem = viewPager.getCurrentItem();
                    // get returns null if that page has not been instantiated. No instanceof
                    // branch then matches, nothing happens, and the item still counts as handled.
                    final Fragment fragment = pagerAdapter.fragments.get(currentItem);

                    if (fragment instanceof LibraryDownloadsFragment) {
                        ((LibraryDownloadsFragment) fragment).showSortDialog();
                    } else if (fragment instanceof AudioLibraryFragment) {
                        ((AudioLibraryFragment) fragment).showSortDialog();
                    } else if (fragment instanceof LocalFilesFragment) {
                        ((LocalFilesFragment) fragment).showSortDialog();
                    }
                }
                break;

                default:
                    return super.onOptionsItemSelected(item);
            }
        } catch (IllegalStateException e) {
            // If an action throws IllegalStateException, the item is reported as not handled.
            return false;
        }

        // The reminder and sort actions both end here and report the item as handled.
        return true;
    }

    @Override
    @SuppressLint("NeedOnRequestPermissionsResult")
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Grant or denial handling for request code 5 is left to LibraryPermissions.
        LibraryPermissions.handlePermissionResult(this, requestCode, grantResults);
    }

    @Override
    public void setupToolbar() {
        super.setupToolbar();

        if (getSupportActionBar() != null) {
            // This runs after the base toolbar setup so the action bar exists for the up arrow.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }
}
