/*
 * Exercises the drawer screen, which is rebuilt before each test. select taps a drawer row by its
 * section index and returns the intent that tap started; top idles the main looper and returns the
 * fragment in the container. Lists filled from the catalog, such as categories, home tabs and
 * search, arrive asynchronously and are awaited. The read, help, share, contact and rating actions
 * are checked through the intents they start and the preferences they write.
 */
package com.torrirel.download.free.ebooks.reader.activities;

import static com.torrirel.download.free.ebooks.reader.Await.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;
import androidx.viewpager.widget.ViewPager;

import com.ebooks.reader.data.db.SavedBook;
import com.torrirel.download.free.ebooks.reader.CatalogTestBase;
import com.torrirel.download.free.ebooks.reader.R;
import com.torrirel.download.free.ebooks.reader.fragments.HomeFragment;
import com.torrirel.download.free.ebooks.reader.fragments.RatingDialogFragment;
import com.torrirel.download.free.ebooks.reader.fragments.SearchFragment;

import org.geometerplus.android.fbreader.FBReader;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Date;

import app.audio.details.BooksByFragment;
import app.audio.details.CategoryListFragment;
import app.db.AppConfig;
import app.db.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class NavDrawerActivityTest extends CatalogTestBase {

    /**
     * Some tests replace this with an activity they build themselves, so that select and top act
     * on that one.
     */
    private NavDrawerActivity activity;

    @Before
    public void start() throws Exception {
        activity = Robolectric.buildActivity(NavDrawerActivity.class).setup().get();
    }

    /**
     * Idling first lets pending fragment transactions commit, so a fragment that was just added is
     * the one found.
     */
    private Fragment top() {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Taps the section's row in the drawer. */
    private Intent select(int section) {
        // The drawer fragment's view is the ListView itself, and the section constant is passed as
        // both the position and the id of the click.
        ListView drawer = (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        drawer.performItemClick(null, section, section);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void homeShowsFiveTabsOnBooksByCategory() {
        HomeFragment home = (HomeFragment) top();
        ViewPager pager = home.getView().findViewById(R.id.pager);
        // Five pages, with page 1, titled CATEGORIES, selected first; its books-by fragment gets
        // the cat type.
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("CATEGORIES", pager.getAdapter().getPageTitle(1));
        Fragment byCategory = home.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof BooksByFragment).findFirst().get();
        assertEquals("cat", byCategory.getArguments().getString("books_type"));
        assertEquals("Home", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void aPageThatArrivesWhileItsTabIsAwayShowsOnReturn() throws Exception {
        // The current address is saved so it can be restored halfway through. The closed local
        // port makes the new activity's first loads fail.
        String backend = AppConfig.BACKEND_URL;
        AppConfig.BACKEND_URL = "https://127.0.0.1:1/v2/";
        // A second activity is built after the address change, so that its tabs load from the
        // closed port.
        HomeFragment home = (HomeFragment) Robolectric.buildActivity(NavDrawerActivity.class).setup().get()
                .getSupportFragmentManager().findFragmentById(R.id.container);
        ViewPager pager = home.getView().findViewById(R.id.pager);
        BooksByFragment byLanguage = (BooksByFragment) home.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof BooksByFragment && "lang".equals(f.getArguments().getString("books_type")))
                .findFirst().get();
        // Waits until the language tab has shown its error view.
        await(() -> byLanguage.errorContainer.getVisibility() == View.VISIBLE);
        // Back online, the last tab's retry is tapped, and the first tab is opened before the answer
        // comes; from there the last tab is out of reach and has no view.
        AppConfig.BACKEND_URL = backend;
        pager.setCurrentItem(4, false);
        byLanguage.errorButton.performClick();
        pager.setCurrentItem(0, false);
        assertNull(byLanguage.getView());
        // The books arrive while the tab has no view. Coming back to page 4 must show them with
        // neither the spinner nor the error view.
        await(() -> !byLanguage.books.isEmpty());
        pager.setCurrentItem(4, false);
        assertEquals(View.GONE, byLanguage.progressBar.getVisibility());
        assertEquals(View.GONE, byLanguage.errorContainer.getVisibility());
    }

    @Test
    public void categoriesListsTheCatalogsCategories() throws Exception {
        select(NavDrawerActivity.CATEGORIES);
        CategoryListFragment categories = (CategoryListFragment) top();
        // Category names fill in asynchronously; the wait ends once Fiction is among them.
        await(() -> categories.categoryNames.contains("Fiction"));
    }

    @Test
    public void downloadsOpensABookThroughTheTutorialTheFirstTime() throws Exception {
        // The file is created empty, since the test only compares its URI with the data of the
        // reader intent.
        File file = new File(activity.getFilesDir(), "84.epub");
        file.createNewFile();
        SavedBook book = new SavedBook(null, "Frankenstein", Uri.fromFile(file).toString(), new Date(), "Mary Shelley",
                null, null, null, "84", false, null, 0);
        AppUtils.saveSavedBook(activity, book);
        select(NavDrawerActivity.DOWNLOADS);
        ListView list = ((ListFragment) top()).getListView();
        assertEquals(1, list.getAdapter().getCount());

        // The first open goes through the reader tutorial. Its button is tapped twice before the
        // tutorial starts the reader with the book's URI.
        list.performItemClick(null, 0, 0);
        Intent tutorial = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReaderTutorialActivity.class.getName(), tutorial.getComponent().getClassName());
        ReaderTutorialActivity tutorialScreen = Robolectric.buildActivity(ReaderTutorialActivity.class, tutorial).setup().get();
        tutorialScreen.findViewById(R.id.button_ok_got_it_reader_tutorial).performClick();
        tutorialScreen.findViewById(R.id.button_ok_got_it_reader_tutorial).performClick();
        Intent reader = shadowOf(tutorialScreen).getNextStartedActivity();
        assertEquals(FBReader.class.getName(), reader.getComponent().getClassName());
        assertEquals(Uri.fromFile(file), reader.getData());

        // Once the tutorial has been seen, the same row starts the reader directly.
        list.performItemClick(null, 0, 0);
        reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(FBReader.class.getName(), reader.getComponent().getClassName());
        assertEquals(Uri.fromFile(file), reader.getData());
    }

    @Test
    public void downloadsExtraOpensDownloadsOnlyOnce() {
        Intent intent = new Intent().putExtra(NavDrawerActivity.DEFAULT_FRAGMENT, NavDrawerActivity.DOWNLOADS);
        // pause and resume bring the screen back, which must not push the downloads page a second
        // time.
        activity = Robolectric.buildActivity(NavDrawerActivity.class, intent).setup().pause().resume().get();
        assertEquals("LibraryDownloadsFragment", top().getClass().getSimpleName());
        // Home, then downloads once: coming back to the screen pushes no second downloads page.
        assertEquals(2, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void localFilesListsTheEpubsOnThePhone() throws Exception {
        // A matching .epub and a .txt are created in a Books folder on external storage.
        File dir = new File(Environment.getExternalStorageDirectory(), "Books");
        dir.mkdirs();
        File epub = new File(dir, "Dracula.epub");
        epub.createNewFile();
        new File(dir, "notes.txt").createNewFile();
        select(NavDrawerActivity.LOCAL_FILES);
        ListView list = ((ListFragment) top()).getListView();
        // The scan fills the adapter asynchronously, so the wait ends once any row is listed.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // Other tests of the run may have left books on the same storage; the .txt is never listed.
        List<Object> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(list.getAdapter().getItem(i));
        assertFalse(names.contains("notes"));

        // Dracula is looked up by name, because other rows may be listed before it.
        list.performItemClick(null, names.indexOf("Dracula"), 0);
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(FBReader.class.getName(), reader.getComponent().getClassName());
        assertEquals(Uri.fromFile(epub), reader.getData());
    }

    @Test
    public void localFilesStillSaysNothingWasFoundAfterARotation() throws Exception {
        // The controller is kept so the same activity can be recreated, as on a rotation.
        ActivityController<NavDrawerActivity> controller = Robolectric.buildActivity(NavDrawerActivity.class).setup();
        activity = controller.get();
        select(NavDrawerActivity.LOCAL_FILES);
        View noFiles = top().getView().findViewById(R.id.text_no_epub_files_found);
        // Once the empty-state text shows, the activity is recreated. The new local-files page
        // must show that text again at once, with no second wait.
        await(() -> noFiles.getVisibility() == View.VISIBLE);
        activity = controller.recreate().get();
        assertEquals(View.VISIBLE, top().getView().findViewById(R.id.text_no_epub_files_found).getVisibility());
    }

    @Test
    public void readOpensTheReader() {
        // Read starts the reader and stores the exit-interstitial flag as false; the getter's
        // default of true would otherwise pass the check.
        Intent reader = select(NavDrawerActivity.READ);
        assertEquals(FBReader.class.getName(), reader.getComponent().getClassName());
        assertFalse(activity.getSharedPreferences("showInterstitialPrefs", Context.MODE_PRIVATE)
                .getBoolean("showExitInterstitial", true));
    }

    @Test
    public void helpOpensSettings() {
        assertEquals(SettingsActivity.class.getName(),
                select(NavDrawerActivity.HELP).getComponent().getClassName());
    }

    @Test
    public void shareSendsTheStoreLink() {
        // Share and contact start chooser intents, and the intent that is actually sent sits in
        // EXTRA_INTENT.
        Intent share = select(NavDrawerActivity.SHARE_APP).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + activity.getPackageName()));
    }

    @Test
    public void contactWritesAMail() {
        Intent mail = select(NavDrawerActivity.CONTACT_US).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mail address is the scheme-specific part of the SENDTO data URI.
        assertEquals("app+feedback@mail.example", mail.getData().getSchemeSpecificPart());
    }

    /**
     * The search widget is the action view of the toolbar menu's search item.
     */
    private SearchView searchBox() {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        return (SearchView) toolbar.getMenu().findItem(R.id.action_search_widget).getActionView();
    }

    @Test
    public void searchBoxShowsResultsPageByPage() throws Exception {
        SearchView searchView = searchBox();
        // Submitting a query puts a search fragment on top and sets the action bar title to the
        // query.
        searchView.setQuery("d d d", true);
        SearchFragment search = (SearchFragment) top();
        // Six books match: the first page brings five, the second the sixth.
        await(() -> search.getListAdapter() != null && search.getListAdapter().getCount() == 6);
        assertEquals("d d d", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void aNewSearchShowsOnlyItsOwnResults() throws Exception {
        SearchView searchView = searchBox();
        searchView.setQuery("d d d", true);
        SearchFragment search = (SearchFragment) top();
        // The first query's answer comes in while the second is asked for.
        Thread.sleep(1000);
        searchView.setQuery("holmes doyle", true);
        // Only the second query's single result may remain; rows left over from the first answer
        // would raise the count.
        await(() -> search.getListAdapter().getCount() == 1);
    }

    @Test
    public void aSearchLeftBeforeItsAnswerIsClosedQuietly() throws Exception {
        searchBox().setQuery("d d d", true);
        SearchFragment search = (SearchFragment) top();
        // Back before the answer: it comes to a screen without a view.
        activity.getSupportFragmentManager().popBackStackImmediate();
        // Runs the main looper for about a second so that the late answer is delivered. The test
        // passes when nothing throws and the fragment still has no view.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(search.getView());
    }

    /**
     * A fresh rating dialog is shown on the platform fragment manager. The test idles so the
     * dialog exists, taps one button, then idles again for whatever the tap posts.
     */
    private void pressRatingButton(int button) {
        DialogFragment rating = new RatingDialogFragment();
        rating.show(activity.getFragmentManager(), "rating");
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) rating.getDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void ratingDialogButtons() {
        // The screen shows its own rating prompt on start, under this tag.
        assertNotNull(activity.getFragmentManager().findFragmentByTag("ratingFragment"));
        SharedPreferences prefs = activity.getSharedPreferences("ratingDialogPrefs", Context.MODE_PRIVATE);
        // Later adds one to laterPressCount and keeps rate_app on; the neutral button writes a
        // mail; Rate opens the store page and turns rate_app off.
        pressRatingButton(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(1, prefs.getInt("laterPressCount", 0));
        assertTrue(prefs.getBoolean("rate_app", true));

        pressRatingButton(AlertDialog.BUTTON_NEUTRAL);
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("app+needswork@mail.example", mail.getData().getSchemeSpecificPart());

        pressRatingButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("market://details?id=" + activity.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getData().toString());
        assertFalse(prefs.getBoolean("rate_app", true));
    }

    @Test
    public void userIsPostedOncePerInstall() throws Exception {
        SharedPreferences prefs = activity.getSharedPreferences("userDataPrefs", Context.MODE_PRIVATE);
        // The first start posts the user, and the id 1 from the answer is saved; the wait ends
        // once it is stored.
        await(() -> "1".equals(prefs.getString("backend_user_id", null)));
        // A second start posts nothing, so no answer overwrites the saved id.
        prefs.edit().putString("backend_user_id", "7").commit();
        // A second start on the same preferences gets about a second of idling, which gives any
        // post time to answer.
        Robolectric.buildActivity(NavDrawerActivity.class).setup();
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("7", prefs.getString("backend_user_id", null));
    }
}
