/*
 * Drives the audiobook flow under Robolectric: lists and search, details, track downloads into the
 * stored book, and playback through AudioPlayerService. The helpers chain the way the app does.
 * openDetails waits for the details to load, openTracks follows Listen, row forces a layout so a
 * list row can be clicked, downloadTrack taps a row's icon and waits, and storedTrack reads a
 * track from the database JSON instead of memory. Screens started by clicks are taken with
 * nextStarted and built by hand. The fragment_type extra chooses the screen: 3 for a book list, 4
 * for audio details, 5 for search, 6 for tracks.
 */
package app.audio.details;

import static com.torrirel.download.free.ebooks.reader.Await.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.audio.events.BookLoadedEvent;
import app.db.AppConfig;
import app.db.AppUtils;


import com.ebooks.reader.data.db.AudioBook;
import com.torrirel.download.free.ebooks.reader.CatalogTestBase;
import com.torrirel.download.free.ebooks.reader.R;
import com.torrirel.download.free.ebooks.reader.TorrirelApplication;
import com.torrirel.download.free.ebooks.reader.activities.AudioBooksActivity;
import com.torrirel.download.free.ebooks.reader.activities.AudioPlayerActivity;
import com.torrirel.download.free.ebooks.reader.activities.ContainerActivity;
import com.torrirel.download.free.ebooks.reader.gson.AudioBookGson;
import com.torrirel.download.free.ebooks.reader.gson.AudioTrackGson;
import com.torrirel.download.free.ebooks.reader.services.AudioPlayerService;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The audiobook screens, the track download and the player against the local catalog server.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioBooksTest extends CatalogTestBase {

    /**
     * The details load asynchronously, so the helper waits until the book is set and the content
     * container is visible.
     */
    private AudioBookDetailsFragment openDetails(String bookId) throws InterruptedException {
        ContainerActivity activity = Robolectric.buildActivity(ContainerActivity.class,
                container(4, "book_id", bookId)).setup().get();
        final AudioBookDetailsFragment details = shown(activity);
        await(() -> details.book != null && details.container.getVisibility() == View.VISIBLE);
        return details;
    }

    /** Opens the track list of the book from its details, the way "Listen" does before any download. */
    private BookTracksFragment openTracks(String bookId) throws InterruptedException {
        // Robolectric records started activities without launching them, so the captured intent is
        // built into a ContainerActivity here.
        openDetails(bookId).listenButton.performClick();
        Intent tracks = nextStarted();
        assertEquals(6, tracks.getIntExtra("fragment_type", -1));
        ContainerActivity activity = Robolectric.buildActivity(ContainerActivity.class, tracks).setup().get();
        return shown(activity);
    }

    private static View row(BookTracksFragment tracks, int position) {
        RecyclerView list = tracks.tracksList;
        // Without a measure and layout pass the RecyclerView has no view holders, and
        // findViewHolderForAdapterPosition would return null; 1080 by 1920 leaves room for the
        // rows used here.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static AudioTrackGson storedTrack(String bookId, int position) {
        // Reads the database row, not the fragment's book, so assertions see what was persisted;
        // the book must already be saved, or saved is null.
        AudioBook saved = AppUtils.findAudioBook(RuntimeEnvironment.getApplication(), bookId);
        AudioBookGson book = AppUtils.fromJson(saved.bookJson, AudioBookGson.class);
        return book.getSections().get(position);
    }

    /** Taps the track's download icon and waits for the download to end. */
    private BookTracksFragment downloadTrack(String bookId, final int position) throws InterruptedException {
        // Granted first, so the tap starts the download instead of a permission request (compare
        // deniedPermissionDownloadsNothing).
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final BookTracksFragment tracks = openTracks(bookId);
        row(tracks, position).findViewById(R.id.ic_download_status).performClick();
        // Track ids are bookId_position, for example "1100_1"; the row already exists right after
        // the click, before the download ends.
        assertNotNull(AppUtils.findAudioTrack(app, bookId + "_" + position));
        // Waits for either outcome, COMPLETED or a reset to NOT_STARTED; each caller asserts which
        // one.
        await(() -> tracks.book.getSections().get(position).getIsDownloaded()
                != AudioTrackGson.DownloadStatus.IN_PROGRESS.ordinal());
        return tracks;
    }

    @Test
    public void browseByCategoryToAList() throws Exception {
        AudioBooksActivity activity = Robolectric.buildActivity(AudioBooksActivity.class).setup().get();
        // Four pager pages, with the screen opening on index 1.
        assertEquals(4, activity.pagerAdapter.getCount());
        assertEquals(1, activity.viewPager.getCurrentItem());
        BookListFragment byCategory = null;
        AudioBooksFragment top = null;
        // Fragments are found by class and by their books_type argument.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof BookListFragment && "cat".equals(f.getArguments().getString("books_type"))) {
                byCategory = (BookListFragment) f;
            }
            if (f instanceof AudioBooksFragment) top = (AudioBooksFragment) f;
        }
        final BookListFragment groups = byCategory;
        final AudioBooksFragment topList = top;
        // hasMore stays null until the first page arrives, so it serves as a loaded flag.
        await(() -> !groups.books.isEmpty() && topList.hasMore != null);
        // Four audiobooks fit on one page.
        assertFalse(topList.hasMore);
        assertEquals(4, topList.adapter.getNonAdCount());
        assertEquals("Fiction", groups.books.get(0).getHeading());

        RecyclerView list = groups.recyclerView;
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // A tap on the first heading's title row opens that group as its own list.
        list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.container_title_row_books_by_item).performClick();
        Intent intent = nextStarted();
        // Type 3 carries the list kind ("cat") and the heading as the query.
        assertEquals(3, intent.getIntExtra("fragment_type", -1));
        assertEquals("cat", intent.getStringExtra("books_type"));
        assertEquals("Fiction", intent.getStringExtra("query"));

        ContainerActivity filtered = Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
        final AudioBooksFragment books = shown(filtered);
        await(() -> books.hasMore != null);
        // Three of the four books fall under Fiction, and the toolbar takes the query as its
        // title.
        assertEquals(3, books.adapter.getNonAdCount());
        assertEquals("Fiction", books.toolbar.getTitle().toString());

        // A row that showed one book's tags and is reused for a book with no subjects shows none.
        RecyclerView.ViewHolder row = books.adapter.createViewHolder(books.recyclerView, 1);
        books.adapter.bindViewHolder(row, 0);
        ((AudioBookGson) books.adapter.items.get(1)).setSubjects(new ArrayList<>());
        // The subjects are emptied before the rebind, so position 1 goes down the no-subjects
        // path.
        books.adapter.bindViewHolder(row, 1);
        assertEquals("", ((TextView) row.itemView.findViewById(R.id.text_tags)).getText().toString());
    }

    @Test
    public void searchBoxFindsBooksAndASecondSearchStartsOver() throws Exception {
        AudioBooksActivity audioBooks = Robolectric.buildActivity(AudioBooksActivity.class).setup().get();
        // Idling runs the posted work, so the toolbar menu and its search item exist before the
        // lookup.
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = audioBooks.findViewById(R.id.toolbar);
        SearchView searchBox = (SearchView) toolbar.getMenu().findItem(R.id.action_search_widget).getActionView();
        // Submitting "poe" is rejected for length, so the only result is a toast.
        searchBox.setQuery("poe", true);
        assertEquals(app.getString(R.string.error_search_query_length), ShadowToast.getTextOfLatestToast());
        // No screen was started for the short query.
        assertNull(nextStarted());
        searchBox.setQuery("holmes", true);
        Intent intent = nextStarted();
        assertEquals(5, intent.getIntExtra("fragment_type", -1));
        // The screen handles the query itself; no screen takes ACTION_SEARCH to open a second copy.
        assertTrue(app.getPackageManager().queryIntentActivities(
                new Intent(Intent.ACTION_SEARCH).setPackage(app.getPackageName()), 0).isEmpty());

        ActivityController<ContainerActivity> controller = Robolectric.buildActivity(ContainerActivity.class, intent).setup();
        final AudioSearchFragment search = shown(controller.get());
        await(() -> search.hasMore != null);
        assertEquals(1, search.books.size());
        assertEquals("1100", search.books.get(0).getLibrivoxId());

        // Sets a cursor as if a later page had loaded; the new query must not reuse it.
        search.cursor = "5";
        // newIntent delivers the second query to the same activity and fragment.
        controller.newIntent(container(5, "query", "shelley"));
        await(() -> search.hasMore != null);
        // One result, not two, so the list was replaced rather than extended.
        assertEquals(1, search.books.size());
        assertEquals("Frankenstein", search.books.get(0).getTitle());
        assertEquals("shelley", search.toolbar.getTitle().toString());
    }

    @Test
    public void detailsFromTheServerLeadOn() throws Exception {
        AudioBookDetailsFragment details = openDetails("47");
        assertEquals("Pride and Prejudice", details.titleText.getText().toString());
        assertTrue(details.authorText.getText().toString().contains("Jane Austen"));
        assertTrue(details.tagsLayout.getChildCount() > 0);
        assertEquals(View.VISIBLE, details.readBookButton.getVisibility());

        details.readBookButton.performClick();
        Intent text = nextStarted();
        assertEquals(0, text.getIntExtra("fragment_type", -1));
        // Read opens type 0 with book_id 1342, an id other than the audiobook's 47.
        assertEquals("1342", text.getStringExtra("book_id"));

        details.moreByAuthorButton.performClick();
        Intent byAuthor = nextStarted();
        assertEquals(3, byAuthor.getIntExtra("fragment_type", -1));
        // The author list uses books_type "auth" with the author's name as the query.
        assertEquals("auth", byAuthor.getStringExtra("books_type"));
        assertEquals("Jane Austen", byAuthor.getStringExtra("query"));
    }

    @Test
    public void downloadWritesTheFileTheRowsAndTheTrackState() throws Exception {
        BookTracksFragment tracks = downloadTrack("1100", 1);

        AudioTrackGson track = storedTrack("1100", 1);
        assertEquals("The Red-Headed League", track.getTitle());
        assertEquals(AudioTrackGson.DownloadStatus.COMPLETED.ordinal(), track.getIsDownloaded());
        // The stored path is a URI string, and its path part locates the file.
        File file = new File(Uri.parse(track.getTrackPath()).getPath());
        // The file name follows bookId_position.mp3.
        assertEquals("1100_1.mp3", file.getName());
        assertTrue(file.getParent().endsWith("shelfapp/audio_books"));
        assertTrue(file.length() > 0);
        assertEquals("1100", AppUtils.findAudioTrack(app, "1100_1").audioBookId);
        assertEquals("The Adventures of Sherlock Holmes", AppUtils.findAudioBook(app, "1100").title);
        // The list follows the stored state: the row now offers to play.
        assertEquals(app.getString(R.string.ic_play_arrow),
                ((TextView) row(tracks, 1).findViewById(R.id.ic_download_status)).getText().toString());

        // A second track of the same list downloads beside it.
        row(tracks, 0).findViewById(R.id.ic_download_status).performClick();
        // downloadTrack waited only for track 1, so this waits on the stored state of track 0.
        await(() -> storedTrack("1100", 0).getIsDownloaded() == AudioTrackGson.DownloadStatus.COMPLETED.ordinal());
        assertTrue(new File(Uri.parse(storedTrack("1100", 0).getTrackPath()).getPath()).length() > 0);
        // Track 1 is still COMPLETED after the second download saved the shared book JSON.
        assertEquals(AudioTrackGson.DownloadStatus.COMPLETED.ordinal(), storedTrack("1100", 1).getIsDownloaded());
    }

    @Test
    public void aBookWithOnlyALargeCoverDownloadsAndTellsItsDetails() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AudioBookDetailsFragment details = openDetails("2300");
        details.listenButton.performClick();
        BookTracksFragment tracks = shown(Robolectric.buildActivity(ContainerActivity.class, nextStarted()).setup().get());
        // Leaves only the large cover in the in-memory book before the download tap.
        tracks.book.getImages().remove(tracks.book.getMediumImage());
        row(tracks, 0).findViewById(R.id.ic_download_status).performClick();
        // Both screens hold one book object, so the details lose the image too; reaching this line
        // shows the tap did not throw.
        assertSame(tracks.book, details.book);
    }

    @Test
    public void aFailedDownloadResetsThatTrack() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final BookTracksFragment tracks = openTracks("2300");
        // Points track 1 at another file on the backend host by replacing the "v2/" part of the
        // base URL; the test expects that download to fail.
        tracks.book.getSections().get(1).listenUrl = AppConfig.BACKEND_URL.replace("v2/", "files/audio/2300/9.wav");
        row(tracks, 1).findViewById(R.id.ic_download_status).performClick();
        // The state switches to IN_PROGRESS synchronously, on the click itself.
        assertEquals(AudioTrackGson.DownloadStatus.IN_PROGRESS.ordinal(), tracks.book.getSections().get(1).getIsDownloaded());
        await(() -> tracks.book.getSections().get(1).getIsDownloaded()
                == AudioTrackGson.DownloadStatus.NOT_STARTED.ordinal());
        // The reset reaches the stored JSON as well as memory, and the AudioTrack row is gone, so
        // a later tap can start again.
        assertEquals(AudioTrackGson.DownloadStatus.NOT_STARTED.ordinal(), storedTrack("2300", 1).getIsDownloaded());
        assertNull(AppUtils.findAudioTrack(app, "2300_1"));
    }

    @Test
    public void deniedPermissionDownloadsNothing() throws Exception {
        // No permission is granted here, so the tap asks for it.
        BookTracksFragment tracks = openTracks("3150");
        row(tracks, 0).findViewById(R.id.ic_download_status).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(tracks.getActivity()).getLastRequestedPermission();
        // Feeds a denial back through the activity's result callback with the recorded request
        // code.
        tracks.getActivity().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // Idling runs the posted toast.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.message_external_storage_denied), ShadowToast.getTextOfLatestToast());
        // Neither row exists, so nothing is saved before permission is given.
        assertNull(AppUtils.findAudioBook(app, "3150"));
        assertNull(AppUtils.findAudioTrack(app, "3150_0"));
    }

    @Test
    public void deleteRemovesTheTrackFile() throws Exception {
        BookTracksFragment tracks = downloadTrack("2300", 0);
        File file = new File(Uri.parse(storedTrack("2300", 0).getTrackPath()).getPath());
        assertTrue(file.exists());

        row(tracks, 0).findViewById(R.id.button_overflow).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's click listener directly with the Delete item.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.action_delete));
        assertFalse(file.exists());
        assertEquals(AudioTrackGson.DownloadStatus.NOT_STARTED.ordinal(), storedTrack("2300", 0).getIsDownloaded());
        assertNull(AppUtils.findAudioTrack(app, "2300_0"));
    }

    @Test
    public void playADownloadedTrackAndFindTheProgressAgain() throws Exception {
        BookTracksFragment tracks = downloadTrack("47", 0);
        String trackPath = storedTrack("47", 0).getTrackPath();
        // Robolectric's MediaPlayer needs media info for each data source: 3000 ms long with no
        // preparation delay, so prepare succeeds at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(trackPath), new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Created directly, so the test holds the instance that bindService returns below.
        AudioPlayerService service = Robolectric.buildService(AudioPlayerService.class).create().get();
        // A book event before anything has played reaches the service's handler without a failure.
        EventBus.getDefault().post(new BookLoadedEvent("47", tracks.book));
        // EventBus logs subscriber failures under its tag, so no line naming the service means the
        // handler ran without an exception.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EventBus")) assertFalse(item.msg.contains("AudioPlayerService"));
        // Any bindService to this component gets this instance's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AudioPlayerService.class), service.onBind(null));

        // A tap on a downloaded track opens the player.
        row(tracks, 0).performClick();
        Intent play = nextStarted();
        assertEquals(AudioPlayerActivity.class.getName(), play.getComponent().getClassName());
        ActivityController<AudioPlayerActivity> controller = Robolectric.buildActivity(AudioPlayerActivity.class, play).setup();
        // Idling lets the bind and the start of playback run.
        shadowOf(Looper.getMainLooper()).idle();
        AudioPlayerActivity player = controller.get();
        assertTrue(service.isPlaying());
        assertEquals("Chapter 1", player.trackTitleText.getText().toString());

        // Seek to the middle (1 s of 3 s) and pause: the position is saved into the stored book.
        player.seekBar.setProgress(50);
        // The seek is applied when the touch ends.
        player.onStopTrackingTouch(player.seekBar);
        shadowOf(Looper.getMainLooper()).idle();
        // The pause saves the position, and 1000 ms is then read back from the database.
        player.playToggleButton.performClick();
        assertFalse(service.isPlaying());
        assertEquals(1000, storedTrack("47", 0).getLastReadTime());
        // Still one AudioBook row, so saving the position updated the book instead of adding
        // another.
        assertEquals(1, ((TorrirelApplication) app).getDaoSession().audioBookDao.loadAll().size());

        // Leaving the player puts the service in front with its notification.
        controller.pause().stop();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertNotNull(notification);
        // Two actions; the close action is at index 0, which is used below.
        assertEquals(2, notification.actions.length);
        Intent open = ((ShadowPendingIntent) Shadow.extract(notification.contentIntent)).getSavedIntent();
        // The content intent reopens this book at track 0.
        assertEquals("action_open", open.getAction());
        assertEquals("47", open.getStringExtra("book_id"));
        assertEquals(0, open.getIntExtra("track_no", -1));

        // The tap opens the details, which start the player again where it stopped.
        ContainerActivity back = Robolectric.buildActivity(ContainerActivity.class, open).setup().get();
        assertTrue(shown(back) instanceof AudioBookDetailsFragment);
        // The details start the player by themselves, with no tap.
        Intent again = nextStarted();
        assertEquals(AudioPlayerActivity.class.getName(), again.getComponent().getClassName());
        AudioPlayerActivity second = Robolectric.buildActivity(AudioPlayerActivity.class, again).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.isPlaying());
        // Playing on from the saved second.
        assertEquals(1000, service.getCurrentPosition(), 200);
        // The end of the track, with the next one not downloaded, stops there and the screen shows it.
        service.onCompletion(service.mediaPlayer);
        assertEquals(app.getString(R.string.ic_play_arrow), second.playToggleButton.getText().toString());

        // Close on the notification stops the service.
        Intent close = ((ShadowPendingIntent) Shadow.extract(notification.actions[0].actionIntent)).getSavedIntent();
        assertEquals("action_stop", close.getAction());
        // Delivers the close intent directly; isStoppedBySelf shows the service called stopSelf.
        service.onStartCommand(close, 0, 1);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
