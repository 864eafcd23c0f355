/*
 * Lists the tracks of one audio book, passed in as JSON, and downloads a track when asked.
 * Download requests arrive as PositionEvents on the EventBus. The fragment checks the storage
 * permission through StoragePermissionHelper and marks the track in progress. downloadTrack then
 * prepares a saved AudioBook entry and an AudioTrack entry, starts the file download, saves both
 * entries and fetches the cover if it is missing. BookChangedEvent and BookLoadedEvent replace the
 * held book when their id matches, so the adapter shows the latest download states. launch opens
 * this screen inside ContainerActivity.
 */
package app.audio.details;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torrirel.download.free.ebooks.reader.R;
import com.torrirel.download.free.ebooks.reader.activities.ContainerActivity;
import com.torrirel.download.free.ebooks.reader.gson.AudioBookGson;
import com.torrirel.download.free.ebooks.reader.gson.AudioTrackGson;

import java.io.File;
import java.util.Collections;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import permissions.dispatcher.PermissionRequest;

import permissions.dispatcher.RuntimePermissions;

import app.ads.base.AdBillingActivity;
import app.audio.events.BookChangedEvent;
import app.audio.events.BookLoadedEvent;
import app.audio.events.PositionEvent;
import com.ebooks.reader.data.db.AudioBook;
import com.ebooks.reader.data.db.AudioTrack;
import app.db.AppUtils;
import app.download.util.AudioTrackTitleComparator;
import app.download.util.FileDownloader;
import app.model.contracts.ToolbarHost;
import app.ui.adapter.AudioTrackAdapter;
import com.common.text.util.PathUtils;

/**
 * book is the parsed copy the adapter shows. trackDownload and downloadInfo hold the saved entries
 * for the current download, and each downloadTrack call overwrites them.
 */
@RuntimePermissions
public class BookTracksFragment extends Fragment implements ToolbarHost {
    public RecyclerView tracksList;
    public AudioTrackAdapter trackAdapter;
    public AudioBookGson book;
    public FileDownloader trackDownloader;
    public AudioTrack trackDownload;
    public AudioBook downloadInfo;
    public Toolbar toolbar;

    /**
     * If a ContainerActivity is already in the task, the activities above it are cleared and that
     * instance receives the intent instead of a new one being created.
     */
    public static void launch(String bookJson, Context context) {
        Intent intent = new Intent(context, ContainerActivity.class);
        intent.putExtra("fragment_type", 6);
        intent.putExtra("audio_book_json", bookJson);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    public void downloadTrack(PositionEvent event) {
        if (AppUtils.isNetworkAvailable(getActivity())){
            // Both folders must exist before anything is written. If either cannot be created, the
            // track goes back to NOT_STARTED, so handleTrackDownload will act on a later request
            // for it.
            if(AppUtils.createDownloadSubdir("shelfapp/audio_books")
                    && AppUtils.createDownloadSubdir("shelfapp/audio_book_images")){

                String bookId = book.getLibrivoxId();
                String title = book.getTitle();
                // The cover file is named after the librivox id. For example, id 123 gives 123.jpg
                // in shelfapp/audio_book_images under the public Downloads directory.
                String coverFileName = book.getLibrivoxId() + ".jpg";
                StringBuilder builder = new StringBuilder();
                PathUtils.appendDirectory(Environment.DIRECTORY_DOWNLOADS, builder);
                String coverDir = builder.append(File.separator).append("shelfapp/audio_book_images").toString();
                String coverImgUrl = AppUtils.appendPath(Uri.fromFile(new File(coverDir)), coverFileName).toString();
                String author = book.getAuthor().getName();
                // Must run before startTrackDownload, which saves downloadInfo, and before the
                // cover check, which reads downloadInfo.imagePath.
                prepareBookDownload(bookId, title, coverImgUrl, author, 1,
                        AppUtils.toJson(book, AudioBookGson.class));
                prepareTrackDownload(book.getLibrivoxId(), event.position);
                startTrackDownload(book.getSections().get(event.position).getListenUrl(), trackDownload,
                        book.getSections().get(event.position).getTitle(), event.position);
                // The cover is fetched only when the book has a medium image URL and no file
                // exists yet at the saved image path, so later tracks of the same book reuse one
                // cover.
                if (book.getMediumImage() != null && book.getMediumImage().getUrl() != null &&
                        !AppUtils.fileExists(downloadInfo.imagePath)) {
                    downloadCoverImage();
                }
                // Subscribers, this fragment's own BookChangedEvent handler included, receive the
                // book with the track marked in progress.
                EventBus.getDefault().post(new BookChangedEvent(book));
            } else {
                book.getSections().get(event.position).setIsDownloaded(AudioTrackGson.DownloadStatus.NOT_STARTED.ordinal());
                trackAdapter.notifyDataSetChanged();
                Toast.makeText(getActivity(),
                        getString(R.string.error_check_phone_storage), Toast.LENGTH_LONG).show();
            }
        } else {
            // Without a network, the in-progress mark set by handleTrackDownload is undone.
            book.getSections().get(event.position).setIsDownloaded(AudioTrackGson.DownloadStatus.NOT_STARTED.ordinal());
            trackAdapter.notifyDataSetChanged();
            Toast.makeText(getActivity(), getString(R.string.error_check_connection), Toast.LENGTH_LONG).show();
        }
    }

    public void prepareTrackDownload(String bookId, int trackPosition) {
        // look up a saved entry for this track, if there is none, create a new one
        String key = bookId + "_" + trackPosition;
        trackDownload = AppUtils.findAudioTrack(getActivity(), key);
        if (trackDownload == null) {
            trackDownload = new AudioTrack();
            trackDownload.audioBookId = bookId;
            trackDownload.trackId = key;
        }
    }

    public void startTrackDownload(String url, AudioTrack track, String title, int trackPosition) {
        Toast.makeText(getActivity(),
                getString(R.string.message_downloading_book_track, book.getTitle(), title),
                Toast.LENGTH_LONG).show();
        Uri uri = Uri.parse(url);
        try {
            trackDownloader.downloadAudioTrack(getActivity().getApplicationContext(), uri.toString(),
                    book.getLibrivoxId(), track, trackPosition);
        }
        catch (IllegalStateException ise) {
            AppUtils.showToast(getActivity(), getString(R.string.error_no_sdcard));
        }

        // Both entries are saved even when the download start threw IllegalStateException, so the
        // track and book records exist either way.
        AppUtils.saveAudioTrack(getActivity(), track);
        AppUtils.saveAudioBook(getActivity(), downloadInfo);
    }

    /**
     * A saved entry keeps its title, cover, author, date and status. Only bookJson is replaced
     * every time, and bookType is set only when the entry is first created.
     */
    public void prepareBookDownload(String bookId, String title, String cover, String author, int bookType, String json) {
        downloadInfo = AppUtils.findAudioBook(getActivity(), bookId);
        if (downloadInfo == null) {
            downloadInfo = new AudioBook();
            downloadInfo.audioBookId = bookId;
            downloadInfo.title = title;
            downloadInfo.imagePath = cover;
            downloadInfo.author = author;
            downloadInfo.downloadDate = new Date();
            downloadInfo.bookType = bookType;
        }
        downloadInfo.bookJson = json;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        String bookJson = getArguments().getString("audio_book_json");
        // The sections list is sorted in place, so the adapter created in onCreateView shows the
        // same order that event positions and track keys use.
        book = AppUtils.fromJson(bookJson, AudioBookGson.class);
        // sort the tracks
        Collections.sort(book.getSections(), new AudioTrackTitleComparator());
        trackDownloader = new FileDownloader(getActivity());
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_audio_book_tracks, container, false);
        tracksList = (RecyclerView)view.findViewById(R.id.audio_tracks_recycler_view);
        toolbar = (Toolbar)view.findViewById(R.id.toolbar);
        toolbar.setTitle(book.getTitle());
        // push the list below the toolbar
        int margin = AppUtils.getActionBarSize(getActivity()) +
                (int) AppUtils.dpToPx(8, getActivity());
        // Top padding is the action bar height plus 8dp, so the first row clears the toolbar.
        tracksList.setPadding(tracksList.getPaddingLeft(), margin, tracksList.getPaddingRight(), tracksList.getPaddingBottom());
        View dropShadow = view.findViewById(R.id.toolbar_dropshadow);
        // Below Lollipop, a separate shadow view is shown under the toolbar; from Lollipop on, it
        // is hidden.
        if (!AppUtils.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
            dropShadow.setVisibility(View.VISIBLE);
        }
        else {
            dropShadow.setVisibility(View.GONE);
        }

        View containerToolbar = view.findViewById(R.id.container_toolbar);
        // only show the toolbar when hosted in ContainerActivity
        if(getActivity() != null && getActivity() instanceof ContainerActivity) {
            containerToolbar.setVisibility(View.VISIBLE);
        }
        else {
           containerToolbar.setVisibility(View.GONE);
        }


        trackAdapter = new AudioTrackAdapter(getActivity(), book.getSections());
        // The adapter gets the book as well as its sections. The event handlers below update this
        // field whenever they replace the book.
        trackAdapter.audioBook = book;
        tracksList.setAdapter(trackAdapter);
        tracksList.setLayoutManager(new LinearLayoutManager(getActivity()));
        return view;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onEventMainThread(BookChangedEvent event) {
        // Events for other books are ignored. A match swaps in the newer book object so the rows
        // show its download states.
        if (book.getLibrivoxId().equals(event.book.getLibrivoxId())) {
            book = event.book;
            trackAdapter.audioBook = book;
            trackAdapter.notifyDataSetChanged();
        }
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onEventMainThread(BookLoadedEvent event) {
        if (book.getLibrivoxId().equals(event.bookId)) {
            // Reloads the saved AudioBook entry as well as the book. The new sections are sorted
            // into the order that track positions refer to.
            downloadInfo = AppUtils.findAudioBook(getContext(), event.bookId);
            book = event.book;
            // sort the tracks
            Collections.sort(book.getSections(), new AudioTrackTitleComparator());
            trackAdapter.audioBook = book;
            trackAdapter.notifyDataSetChanged();
        }
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onEventMainThread(PositionEvent event) {
        if (book.getLibrivoxId().equals(event.bookId)) {
            // The helper calls handleTrackDownload at once if storage access is held, or after the
            // user grants it.
            StoragePermissionHelper.downloadTrackWithPermission(this, event);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        int id = item.getItemId();
        switch (id)
        {
            case android.R.id.home:
                try {
                    // Goes back only when this fragment is the one in the container. An
                    // IllegalStateException leaves the item reported as unhandled.
                    if (getActivity().getSupportFragmentManager().findFragmentById(R.id.container).equals(this)) {
                        getActivity().onBackPressed();
                        handled = true;
                    }
                }
                catch (IllegalStateException ise) {
                    handled = false;
                }
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    public void onStoragePermissionDenied() {
        Toast.makeText(getActivity(), R.string.message_external_storage_denied, Toast.LENGTH_LONG).show();
    }

    public void onStoragePermissionNeverAskAgain() {
        Toast.makeText(getActivity(), R.string.message_external_storage_denied, Toast.LENGTH_LONG).show();
    }

    /**
     * The destination is the path part of downloadInfo.imagePath, so prepareBookDownload must have
     * run first.
     */
    public void downloadCoverImage() {
        Uri uri = Uri.parse(book.getMediumImage().getUrl());
        try {
            trackDownloader.downloadFile(uri.toString(), Uri.parse(downloadInfo.imagePath).getPath());
        }
        catch (IllegalStateException ise) {
            AppUtils.showToast(getActivity(), getString(R.string.error_no_sdcard));
        }
    }

    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    @SuppressLint("NeedOnRequestPermissionsResult")
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // delegate the permission handling to the helper class
        StoragePermissionHelper.handlePermissionResult(this, requestCode, grantResults);
    }

    /**
     * The dialog can't be dismissed without a choice. Allow calls proceed, which asks for the
     * permission again. Deny calls cancel, which shows the denied message.
     */
    public void showRationaleDialog(Context context, @StringRes int msgResId, final PermissionRequest request) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context,
                R.style.Theme_AppCompat_Light_Dialog_Alert);
        builder.setPositiveButton(R.string.action_allow, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(@NonNull DialogInterface dialog, int which) {
                        request.proceed();
                    }
                });
        builder.setNegativeButton(R.string.action_deny, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(@NonNull DialogInterface dialog, int which) {
                        request.cancel();
                    }
                });
        builder.setCancelable(false);
        builder.setMessage(msgResId);
        builder.create().show();
    }

    public void requestStoragePermission(PermissionRequest request) {
        showRationaleDialog(getContext(), R.string.message_external_storage_rationale, request);
    }

    public void handleTrackDownload(PositionEvent event) {
        // Acts only for this book when the track is still NOT_STARTED, so another request for a
        // track in progress or already done starts no second download. The interstitial check runs
        // either way whenever event.started is false.
        if (book.getLibrivoxId().equals(event.bookId) &&
                book.getSections().get(event.position).getIsDownloaded()
                        == AudioTrackGson.DownloadStatus.NOT_STARTED.ordinal()) {
            book.getSections().get(event.position).setIsDownloaded(AudioTrackGson.DownloadStatus.IN_PROGRESS.ordinal());
            trackAdapter.notifyDataSetChanged();
            downloadTrack(event);
        }
        if (!event.started) {
            ((AdBillingActivity)getActivity()).showInterstitialIfLoaded();
        }
    }

}
