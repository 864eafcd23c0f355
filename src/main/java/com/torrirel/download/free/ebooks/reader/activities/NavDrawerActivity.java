package com.torrirel.download.free.ebooks.reader.activities;

import android.app.DialogFragment;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.SearchView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.torrirel.download.free.ebooks.reader.R;
import app.db.AppConfig;
import app.db.AppUtils;
import com.torrirel.download.free.ebooks.reader.UtilsTorrirel;
import app.audio.details.CategoryListFragment;
import com.torrirel.download.free.ebooks.reader.fragments.HomeFragment;
import com.torrirel.download.free.ebooks.reader.fragments.LibraryDownloadsFragment;
import com.torrirel.download.free.ebooks.reader.fragments.LocalFilesFragment;
import com.torrirel.download.free.ebooks.reader.fragments.NavigationDrawerFragment;
import com.torrirel.download.free.ebooks.reader.fragments.RatingDialogFragment;
import com.torrirel.download.free.ebooks.reader.fragments.SearchFragment;
import com.torrirel.download.free.ebooks.reader.gson.BackendUserId;

import org.geometerplus.android.fbreader.FBReader;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public class NavDrawerActivity extends AppCompatActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks, RatingDialogFragment.RatingDialogListener {

    public static final int HOME = 0;
    public static final int CATEGORIES = 1;
    public static final int DOWNLOADS = 2;
    public static final int LOCAL_FILES = 3;
    public static final int READ = 4;
    public static final int HELP = 5;
    public static final int SHARE_APP = 6;
    public static final int CONTACT_US = 7;

    private static final int MAX_LATERS = 2;

    private static final String LATER_PRESS_COUNT = "laterPressCount";

    public static final String DEFAULT_FRAGMENT = "defaultFragment";

    private InterstitialAd interstitial;

    /**
     * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
     */
    private NavigationDrawerFragment mNavigationDrawerFragment;

    /**
     * Used to store the last screen title. For use in {@link #restoreActionBar()}.
     */
    private CharSequence mTitle;
    private SharedPreferences mInterstitialPrefs;
    private SharedPreferences mRatingPrefs;
    boolean ratingDialogShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nav_drawer);

        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        // Set up the drawer.
        mNavigationDrawerFragment.setUp(
                R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout), toolbar);

        mInterstitialPrefs = getSharedPreferences(
                "showInterstitialPrefs", Context.MODE_PRIVATE);
        mRatingPrefs = getSharedPreferences(
                "ratingDialogPrefs", Context.MODE_PRIVATE);
        // The drawer fragment is registered as the back-stack listener, so it is told about every
        // push and pop made by the transactions below.
        getSupportFragmentManager().addOnBackStackChangedListener(mNavigationDrawerFragment);

        //Show an interstitial when the user presses back
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getResources().getString(R.string.ad_id_interstitial_app_exit));
        // Create ad request
        AdRequest adRequestInterstitial = new AdRequest.Builder().build();
        // Begin loading the interstitial ad
        interstitial.loadAd(adRequestInterstitial);
        //Show a banner ad on the main activity all the time
        AdView adView = (AdView) findViewById(R.id.ad_banner);
        // Request for Ads
        AdRequest adRequest = new AdRequest.Builder().build();
        // Load ads into Banner Ads
        adView.loadAd(adRequest);

        //Use the GPlus properties of the User to post a user login in the back-end
        if (!UtilsTorrirel.isUserIdSaved(this) && AppUtils.isNetworkAvailable(this)) {
            postGplusUserInfo(UtilsTorrirel.getUserGplusDisplayName(this),
                    UtilsTorrirel.getUserGplusProfileImageUrl(this),
                    UtilsTorrirel.getUserGplusId(this),
                    UtilsTorrirel.getUserGplusGender(this),
                    UtilsTorrirel.getUserGplusEmail(this));
        }
    }

    public void rate_app() {
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    // The dialog fragment receives a reference to this Activity through the
    // Fragment.onAttach() callback, which it uses to call the following methods
    // defined by the RatingDialogFragment.RatingDialogListener interface
    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
        // User touched the dialog's positive button
        mRatingPrefs.edit().putBoolean("rate_app", false).apply();
        rate_app();
        dialog.dismiss();
    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {
        // User touched the dialog's negative button
        int later_count = mRatingPrefs.getInt(LATER_PRESS_COUNT, 0);
        // Later presses are counted up to MAX_LATERS; the press after that turns the dialog off
        // for good. Starting from 0, the first two presses store 1 and 2, and the third sets
        // "rate_app" to false.
        if (later_count < MAX_LATERS){
            later_count += 1;
            mRatingPrefs.edit().putInt(LATER_PRESS_COUNT, later_count).apply();
        } else {
            mRatingPrefs.edit().putBoolean("rate_app", false).apply();
        }
        dialog.dismiss();
    }

    @Override
    public void onDialogNeutralClick(DialogFragment dialog) {
        // Choosing feedback also stops the rating dialog before the email is composed.
        mRatingPrefs.edit().putBoolean("rate_app", false).apply();
        UtilsTorrirel.sendFeedbackEmail(this, "app+needswork@mail.example");
        dialog.dismiss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // "rate_app" defaults to true, so the dialog keeps offering itself until a button press
        // clears it. ratingDialogShown limits it to once per activity instance, since onResume
        // runs again every time the user returns from another screen; a dialog restored after a
        // rotation is not shown a second time.
        if (mRatingPrefs.getBoolean("rate_app", true) && AppUtils.isNetworkAvailable(this) && !ratingDialogShown
                && getFragmentManager().findFragmentByTag("ratingFragment") == null) {
            DialogFragment newFragment = new RatingDialogFragment();
            newFragment.show(getFragmentManager(), "ratingFragment");
            ratingDialogShown = true;
        }
        //If we got intent extras for the downloads fragment then switch to that fragment.
        int defaultFragment = getIntent().getIntExtra(DEFAULT_FRAGMENT, HOME);
        // Any other value, including a missing extra (read as HOME), leaves the current fragment
        // in place. The extra is removed once used, so a later resume pushes no second one.
        if (defaultFragment == DOWNLOADS){
            getIntent().removeExtra(DEFAULT_FRAGMENT);
            onNavigationDrawerItemSelected(DOWNLOADS);
        }
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // update the main content by replacing fragments
        Fragment fragment;
        FragmentManager fragmentManager = getSupportFragmentManager();
        String backStateName;
        switch (position) {
            case HOME:
                fragment = new HomeFragment();
                //If the home fragment exists in the back-stack, then display it by popping all
                // the fragments stacked above it
                backStateName = fragment.getClass().getSimpleName();
                // With flag 0, popBackStackImmediate pops every entry above the one with this name
                // and keeps that entry itself. It returns false when no such entry exists.
                boolean homeFragPopped = fragmentManager.popBackStackImmediate(backStateName, 0);
                // Home is added only when it is neither on the back stack nor attached under its
                // tag, so a second HomeFragment is never stacked from here.
                if (!homeFragPopped && fragmentManager.findFragmentByTag(backStateName) == null) {
                    //If the home fragment does not exist in the back-stack and it is null
                    // then perform a regular 'add' transaction of the fragment
                    addFragment(fragment, this);
                }
                break;
            case CATEGORIES:
                 fragment = new CategoryListFragment();
                 Bundle args = new Bundle();
                 args.putString("action", "books_category");
                 fragment.setArguments(args);
                 addFragment(fragment, this);
                break;
            case DOWNLOADS:
                 fragment = new LibraryDownloadsFragment();
                 addFragment(fragment, this);
                break;
            case LOCAL_FILES:
                fragment = new LocalFilesFragment();
                addFragment(fragment, this);
                break;
            case READ:
                //Don't show the exit interstitial once the user has opened the reader
                mInterstitialPrefs.edit().putBoolean("showExitInterstitial", false).apply();

                Intent intent = new Intent(this, FBReader.class);
                startActivity(intent);
                break;
            case HELP:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case SHARE_APP:
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String playStoreLink = "https://play.google.com/store/apps/details?id=" + getPackageName();
                String shareBody = "This awesome app offers more than 50,000 Free eBooks! " + playStoreLink;
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Torrirel Free Ebooks & Reader");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share via"));
                break;
            case CONTACT_US:
                UtilsTorrirel.sendFeedbackEmail(this, "app+feedback@mail.example");
                break;
        }
    }

    //method to add a new fragment to the back stack
    public static void addFragment(Fragment fragment, NavDrawerActivity activity) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        // Both the transaction tag and the back-stack entry name are the fragment's simple class
        // name. The HOME branch finds fragments by exactly that name.
        fragmentManager.beginTransaction()
                .add(R.id.container, fragment, fragment.getClass().getSimpleName())
                .addToBackStack(fragment.getClass().getSimpleName())
                .commit();
    }

    //Method to replace an existing fragment in the back stack
    public static void replaceFragment(Fragment fragment, NavDrawerActivity activity) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.container, fragment, fragment.getClass().getSimpleName())
                .addToBackStack(fragment.getClass().getSimpleName())
                .commit();
    }

    /**
     * Kept in mTitle so restoreActionBar can reapply it after the options menu is rebuilt.
     */
    public void setActionBarTitle(String title) {
        mTitle = title;
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(mTitle);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Boolean useSearch = true;
        if (!mNavigationDrawerFragment.isDrawerOpen()) {
            // Only show items in the action bar relevant to this screen
            // if the drawer is not showing. Otherwise, let the drawer
            // decide what to show in the action bar.
            getMenuInflater().inflate(R.menu.nav_drawer, menu);
            MenuItem searchWidgetItem = menu.findItem(R.id.action_search_widget);
            // Get the search manager service
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

            SearchView searchView = (SearchView) searchWidgetItem.getActionView();
            //A small work-around to handle the NPE when 'searchView' is null because the MenuItem
            // is not visible
            if (searchView != null) {
                searchView.setSearchableInfo(searchManager.getSearchableInfo
                        (getComponentName()));
                //Keep the SearchView iconified at all times
                searchView.setIconifiedByDefault(true);

                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        Boolean keepExpanded = true;
                        // Queries of 0 to 3 characters only show a toast. Returning true marks the
                        // submit as handled by this listener; returning false lets the SearchView
                        // run its own default submit action as well.
                        if (query.length() < 4) {
                            Toast.makeText(NavDrawerActivity.this, "Your search query must be " +
                                    "greater than 3 characters", Toast.LENGTH_LONG).show();
                        } else {
                            //Pass the search query to the fragment
                            Fragment currentFrag = getSupportFragmentManager()
                                    .findFragmentById(R.id.container);
                            // An open SearchFragment takes the new query in place. Any other
                            // screen gets a new SearchFragment pushed, with the query under
                            // SearchManager.QUERY.
                            if (currentFrag.getClass().getSimpleName().equals("SearchFragment")) {
                                ((SearchFragment) currentFrag).onNewSearch(query);
                            } else {
                                Fragment fragment = new SearchFragment();
                                Bundle args = new Bundle();
                                args.putString(SearchManager.QUERY, query);
                                fragment.setArguments(args);
                                addFragment(fragment, NavDrawerActivity.this);
                            }
                            keepExpanded = false;
                            hideKeyboard();
                        }
                        return keepExpanded;
                    }
                    @Override
                    public boolean onQueryTextChange(String newText) {
                        return false;
                    }
                });
                restoreActionBar();
                return useSearch;
            }
        }
        // Reached when the drawer is open or the search item has no action view. The superclass
        // result then decides whether the menu is shown.
        useSearch = super.onCreateOptionsMenu(menu);
        return useSearch;
    }

    public void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(mTitle);
    }

    @Override
    public void onBackPressed() {
        if (mNavigationDrawerFragment.isDrawerOpen()) {
            mNavigationDrawerFragment.closeNavDrawer();
        }
        //Logic for when only one fragment is left in the backstack and the user
        // presses the back button.
        else if (getSupportFragmentManager().getBackStackEntryCount() == 1 && isTaskRoot()) {
            if (mInterstitialPrefs.getBoolean("showExitInterstitial", true)) {
                if (interstitial.isLoaded()) {
                    interstitial.show();
                }
            }
            finish();
        } else {
            super.onBackPressed();
        }
    }

    private void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void postGplusUserInfo(String gplusDisplayName, String profileImageUrl,
                                   String gPlusId, String gender, String email) {
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(AppConfig.legacyUrl())
                .build();
        PostGplusUserInfoService postGplusUserInfoService =
                restAdapter.create(PostGplusUserInfoService.class);
        PostGplusUserInfoCallBack cb = new PostGplusUserInfoCallBack();
        // Arguments follow the service's field order (name, id, email, image, gender), which
        // differs from this method's parameter order.
        postGplusUserInfoService.postGplusUserInfo(gplusDisplayName, gPlusId, email,
                profileImageUrl, gender, cb);
    }
    /**
     * Retrofit form-encoded POST relative to the endpoint. The trailing Callback makes the call
     * asynchronous, so the method returns void and the result arrives in
     * PostGplusUserInfoCallBack.
     */
    public interface PostGplusUserInfoService {
        @FormUrlEncoded
        @POST("/users/")
        void postGplusUserInfo(
                @Field("display_name") String gplusDisplayName,
                @Field("gplus_id") String gPlusId,
                @Field("email") String email,
                @Field("profile_image") String profileImageUrl,
                @Field("gender") String gender,
                Callback<BackendUserId> cb);
    }
    /**
     * Inner, not static, so success can pass the enclosing activity as the context for saving the
     * id.
     */
    public class PostGplusUserInfoCallBack implements Callback<BackendUserId> {
        @Override
        public void success(BackendUserId gplusSignInPostToServer, Response response) {
            UtilsTorrirel.saveUserId(NavDrawerActivity.this, gplusSignInPostToServer.getId());
        }

        @Override
        public void failure(RetrofitError error) {}
    }
}
