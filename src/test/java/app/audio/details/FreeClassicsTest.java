/*
 * Drives the free classics screens under Robolectric against the catalog server and checks two
 * things: what each screen shows, and which intent each tap starts. Each test builds an activity
 * from an intent and picks out the fragment it shows. It then polls with await until background
 * loading has filled the fields it asserts on. Taps are checked by reading the next started
 * intent. Where a test follows on, it builds the next activity from that same intent. Download
 * tests grant the storage permission first, while the denied case answers the permission request
 * by hand.
 */
package app.audio.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import app.db.AppConfig;
import app.db.AppUtils;


import com.ebooks.reader.data.db.SavedBook;
import com.torrirel.download.free.ebooks.reader.CatalogTestBase;
import com.torrirel.download.free.ebooks.reader.R;
import com.torrirel.download.free.ebooks.reader.activities.ContainerActivity;
import com.torrirel.download.free.ebooks.reader.activities.FreeClassicsActivity;
import com.torrirel.download.free.ebooks.reader.gson.Book;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.geometerplus.android.fbreader.FBReader;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * The free classics screens against the local catalog server: browse, search, details, download.
 */
@RunWith(RobolectricTestRunner.class)
public class FreeClassicsTest extends CatalogTestBase {

    /**
     * Polls up to 200 rounds. Each round first runs main-looper work due within the next 25 ms of
     * clock time, then sleeps 25 ms of real time so worker threads can progress. That gives at
     * most 200 × 25 ms = 5 s of sleep before giving up. The condition is checked before every
     * round, so one already true returns at once.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            Thread.sleep(25);
        }
        // Checked once more after the loop, so a timeout fails here and not later on half-loaded
        // views.
        assertTrue(done.getAsBoolean());
    }

    /**
     * Starts the container on fragment type 0 with the given book id, which shows a
     * BookDetailsFragment. It returns only once the book has loaded and the content container is
     * visible, so callers can click and read views straight away.
     */
    private BookDetailsFragment openDetails(String bookId) throws InterruptedException {
        ContainerActivity activity = Robolectric.buildActivity(ContainerActivity.class,
                container(0, "book_id", bookId)).setup().get();
        final BookDetailsFragment details = shown(activity);
        await(() -> details.book != null && details.container.getVisibility() == View.VISIBLE);
        return details;
    }

    @Test
    public void browseACategoryToItsBooks() throws Exception {
        FreeClassicsActivity activity = Robolectric.buildActivity(FreeClassicsActivity.class).setup().get();
        // The pager starts on its second page, index 1.
        assertEquals(1, activity.viewPager.getCurrentItem());
        CategoryListFragment categories = null;
        BooksByFragment byCategory = null;
        // The books-by-category tab is told apart by its books_type argument "cat", so only that
        // BooksByFragment is kept.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof CategoryListFragment) categories = (CategoryListFragment) f;
            if (f instanceof BooksByFragment && "cat".equals(f.getArguments().getString("books_type"))) {
                byCategory = (BooksByFragment) f;
            }
        }
        // Final copies so the lambdas below can capture them.
        final CategoryListFragment tags = categories;
        final BooksByFragment groups = byCategory;
        // Waits for both loads: tag chips drawn and at least one book group present.
        await(() -> tags.tagsLayout.getChildCount() > 0 && !groups.books.isEmpty());
        // One page holds every tag, so "Load more" is not offered.
        assertEquals(View.INVISIBLE, tags.loadMoreContainer.getVisibility());
        // An empty answer shows the error; once its retry is answered, the tags of that answer
        // are added and the error goes.
        int listed = tags.tagsLayout.getChildCount();
        tags.onDataLoaded(null);
        assertEquals(View.VISIBLE, tags.errorContainer.getVisibility());
        tags.retryButton.performClick();
        // A count above the one taken before the failure shows the retried tags were appended to
        // the existing chips, not swapped in for them.
        await(() -> tags.tagsLayout.getChildCount() > listed);
        assertEquals(View.GONE, tags.errorContainer.getVisibility());

        // A heading of the books-by-category tab opens that category's list.
        groups.recyclerView.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.container_title_row_books_by_item).performClick();
        Intent heading = nextStarted();
        assertEquals("cat", heading.getStringExtra("books_type"));
        // The query carries the first group's heading, so the list opened is that group's
        // category.
        assertEquals(groups.books.get(0).getHeading(), heading.getStringExtra("query"));

        View horror = null;
        // Chips are matched on their view tag, which holds the category name; horror stays null if
        // no chip carries "Horror".
        for (int i = 0; i < tags.tagsLayout.getChildCount(); i++) {
            View tag = tags.tagsLayout.getChildAt(i).findViewById(R.id.text);
            if ("Horror".equals(tag.getTag())) horror = tag;
        }
        horror.performClick();
        Intent intent = nextStarted();
        // Type 2 with books_type "cat" asks the container for a category list; the same intent
        // then builds that container below.
        assertEquals(2, intent.getIntExtra("fragment_type", -1));
        assertEquals("cat", intent.getStringExtra("books_type"));

        ContainerActivity list = Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
        final BooksFragment books = shown(list);
        // hasMore stays null until the first page arrives, so a non-null value marks the load as
        // done.
        await(() -> books.hasMore != null);
        // Horror yields two books, and each must carry the Horror subject.
        assertEquals(2, books.books.size());
        for (Book book : books.books) {
            assertTrue(book.getSubjects().contains("Fiction -- Horror"));
        }
        assertEquals("Horror", books.toolbar.getTitle().toString());
    }

    @Test
    public void searchBoxOpensTextSearch() throws Exception {
        FreeClassicsActivity activity = Robolectric.buildActivity(FreeClassicsActivity.class).setup().get();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        SearchView searchView = (SearchView) toolbar.getMenu().findItem(R.id.action_search_widget).getActionView();
        // Submitting "poe" starts nothing here; only the later submission of "holmes" yields a
        // search intent.
        searchView.setQuery("poe", true);
        assertNull(nextStarted());
        searchView.setQuery("holmes", true);
        Intent search = nextStarted();
        // Type 1 is the text search screen, the type the next test builds a SearchResultsFragment
        // from.
        assertEquals(1, search.getIntExtra("fragment_type", -1));
        assertEquals("holmes", search.getStringExtra("query"));
    }

    @Test
    public void listPagesUntilTheServerHasNoMore() throws Exception {
        // Type 2 with books_type "lang" and query "English" opens a books-by-language list.
        ContainerActivity activity = Robolectric.buildActivity(ContainerActivity.class,
                container(2, "books_type", "lang").putExtra("query", "English")).setup().get();
        final BooksFragment books = shown(activity);
        await(() -> books.hasMore != null);
        // The first page holds five books; getNonAdCount leaves out any ad rows mixed into the
        // adapter.
        assertEquals(5, books.adapter.getNonAdCount());
        // Each large scroll reaches the list end and may ask for one more page. Waiting for
        // loading to clear between scrolls keeps page requests from overlapping. Five books first
        // and two more make the seven asserted, after which hasMore is false.
        for (int i = 0; i < 5; i++) {
            books.recyclerView.scrollBy(0, 5000);
            await(() -> !books.scrollListener.loading);
        }
        assertFalse(books.hasMore);
        assertEquals(7, books.adapter.getNonAdCount());
    }

    @Test
    public void aSecondSearchStartsFromTheFirstPage() throws Exception {
        ActivityController<ContainerActivity> controller = Robolectric.buildActivity(ContainerActivity.class,
                container(1, "query", "holmes")).setup();
        final SearchResultsFragment search = shown(controller.get());
        await(() -> search.hasMore != null);
        assertEquals("The Adventures of Sherlock Holmes", search.books.get(0).getTitle());
        // As after scrolling to a second page of results.
        search.nextCursor = "5";

        // A new intent to the same activity reuses the same fragment, as assertSame shows. With
        // nextCursor left at "5", the assertions below show the new query still starts at its
        // first result instead of a later page.
        controller.newIntent(container(1, "query", "austen"));
        assertSame(search, shown(controller.get()));
        await(() -> search.hasMore != null);
        assertEquals(2, search.books.size());
        assertEquals("Pride and Prejudice", search.books.get(0).getTitle());
        assertEquals("austen", search.toolbar.getTitle().toString());
    }

    @Test
    public void detailsShowTheBookAndLeadOn() throws Exception {
        // Book 1342 is Pride and Prejudice, as the title check confirms.
        final BookDetailsFragment details = openDetails("1342");
        // The cover comes from the server through Picasso, in place of the placeholder.
        await(() -> details.coverImage.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));
        assertEquals("Pride and Prejudice", details.titleText.getText().toString());
        assertTrue(details.authorNameText.getText().toString().contains("Jane Austen"));
        assertTrue(details.descriptionText.getText().toString().contains("Mr. Darcy"));
        assertTrue(details.tagsFlowLayout.getChildCount() > 0);
        assertTrue(details.similarBooksAdapter.getItemCount() > 0);
        assertEquals(View.VISIBLE, details.listenBookButton.getVisibility());

        // The listen button leads to type 4 with book id 47, an id unlike the text book's.
        details.listenBookButton.performClick();
        Intent listen = nextStarted();
        assertEquals(4, listen.getIntExtra("fragment_type", -1));
        assertEquals("47", listen.getStringExtra("book_id"));

        // More-by-author opens an "auth" list whose query is the author's name.
        details.getView().findViewById(R.id.button_more_by_author).performClick();
        Intent byAuthor = nextStarted();
        assertEquals("auth", byAuthor.getStringExtra("books_type"));
        assertEquals("Jane Austen", byAuthor.getStringExtra("query"));
    }

    @Test
    public void downloadSavesTheBookAndOffersToOpenIt() throws Exception {
        // Granted first so the click goes straight to downloading instead of asking, unlike the
        // denied-permission test.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final BookDetailsFragment details = openDetails("84");
        details.getView().findViewById(R.id.download_btn_view).performClick();
        // The button text switching to the open-book label marks the download as finished.
        await(() -> details.downloadButton.getText().toString().equals(details.getString(R.string.action_openBook)));

        SavedBook saved = AppUtils.findSavedBook(app, "84");
        assertEquals("Frankenstein", saved.title);
        // The saved row keeps a file URI; its path must lead to a non-empty file.
        File file = new File(Uri.parse(saved.filePath).getPath());
        assertTrue(file.length() > 0);

        // The snackbar's action view is reached through the Material library's own id.
        TextView action = details.snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_action);
        assertEquals(details.getString(R.string.action_openBook), action.getText().toString());
        action.performClick();
        Intent open = nextStarted();
        assertEquals(FBReader.class.getName(), open.getComponent().getClassName());
        assertEquals(saved.filePath, open.getDataString());
    }

    @Test
    public void failedDownloadRemovesTheRow() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final BookDetailsFragment details = openDetails("345");
        // The EPUB URL is pointed at a file name on the same server, built from BACKEND_URL, which
        // this download then fails on.
        details.book.getEpubFormat().file_url = AppConfig.BACKEND_URL.replace("v2/", "files/books/none.epub");
        details.getView().findViewById(R.id.download_btn_view).performClick();
        // The row is written as soon as the download starts, before the download ends.
        assertNotNull(AppUtils.findSavedBook(app, "345"));
        // download returning to null marks the end. By then the row must be gone, the button
        // visible again, and a failure toast shown.
        await(() -> details.download == null);
        assertNull(AppUtils.findSavedBook(app, "345"));
        assertEquals(View.VISIBLE, details.downloadButton.getVisibility());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Download failed. Error code : "));
    }

    @Test
    public void deniedPermissionDownloadsNothing() throws Exception {
        BookDetailsFragment details = openDetails("1661");
        details.getView().findViewById(R.id.download_btn_view).performClick();
        // No permission was granted in this test, so the click asks for it. The denial is passed
        // back through the activity's result callback with the same request code.
        ShadowActivity.PermissionsRequest request = shadowOf(details.getActivity()).getLastRequestedPermission();
        details.getActivity().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // Runs posted work so the snackbar is showing before its text is read.
        shadowOf(Looper.getMainLooper()).idle();

        TextView message = details.snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(details.getString(R.string.message_external_storage_denied), message.getText().toString());
        assertNull(AppUtils.findSavedBook(app, "1661"));
    }
}
