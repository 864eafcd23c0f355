/*
 * Queues HTTP downloads through one shared Fetch instance and reacts to their outcome. Each public
 * method builds a Request for a target path, enqueues it and registers a new FetchListener on the
 * same fetch field. That listener matches events to its own request by id, updates the database
 * through AppUtils, shows a Toast, posts an EventBus event and then unregisters itself. Audio
 * tracks update a section inside the stored AudioBook JSON, while EPUB books update or delete a
 * SavedBook row. Listeners leave the Fetch instance only on completion or error, so each call adds
 * one that stays until its download ends that way.
 */
package app.download.util;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import androidx.annotation.NonNull;

import app.audio.events.BookLoadedEvent;
import app.audio.events.BookDownloadEndedEvent;
import com.common.text.util.PathUtils;
import app.db.AppUtils;
import com.ebooks.reader.data.db.AudioBook;
import com.ebooks.reader.data.db.AudioTrack;
import com.ebooks.reader.data.db.SavedBook;

import com.torrirel.download.free.ebooks.reader.R;
import com.torrirel.download.free.ebooks.reader.gson.AudioBookGson;
import com.torrirel.download.free.ebooks.reader.gson.AudioTrackGson;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Error;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.FetchConfiguration;
import com.tonyodev.fetch2.FetchListener;
import com.tonyodev.fetch2.NetworkType;
import com.tonyodev.fetch2.Priority;
import com.tonyodev.fetch2.Request;
import com.tonyodev.fetch2core.DownloadBlock;
import com.tonyodev.fetch2core.Func;

import java.io.File;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FileDownloader {

    /**
     * Shared by every method; each call adds its own listener here, and Fetch reports every
     * download on this instance to every registered listener.
     */
    public Fetch fetch;

    /**
     * Builds the Fetch instance with at most three downloads running at once.
     */
    public FileDownloader(Context context) {
        FetchConfiguration fetchConfiguration = new FetchConfiguration.Builder(context)
                .setDownloadConcurrentLimit(3)
                .build();
        fetch = Fetch.Impl.getInstance(fetchConfiguration);
    }

    /**
     * Downloads one track of an audiobook to an .mp3 file and records the result in the stored
     * book. trackIndex is the track's position in the book's sections after sorting by
     * AudioTrackTitleComparator; a negative value leaves the sections untouched. track.trackId
     * names the file, and track.id identifies the track record that is deleted on failure.
     */
    public void downloadAudioTrack(final Context context, String url, final String bookId, final AudioTrack track, final int trackIndex) {
        StringBuilder sb = new StringBuilder();
        PathUtils.appendDirectory(Environment.DIRECTORY_DOWNLOADS, sb);
        // The file goes under shelfapp/audio_books below the downloads directory, named from
        // track.trackId with an .mp3 extension.
        String filePath = PathUtils.buildFilePath(sb.append(File.separator).append("shelfapp/audio_books").append(File.separator), track.trackId, ".mp3");
        url = url.replace("http://", "https://");
        final File file = new File(filePath);
        final Request request = new Request(url, filePath);
        request.setPriority(Priority.HIGH);
        request.setNetworkType(NetworkType.ALL);

        // The success callback is empty and the enqueue error callback only shows a Toast; the
        // listener added below is registered either way.
        fetch.enqueue(request, new Func<Request>() {
            @Override
            public void call(@NotNull Request request) {

            }
        }, new Func<Error>() {
            @Override
            public void call(@NonNull Error error) {
                String errorMsg = context.getString(R.string.error_download_failed) + "Error code : " + error.toString();
                Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
            }
        });

        FetchListener listener = new FetchListener() {
            @Override
            public void onQueued(@NotNull Download download, boolean b) {

            }

            @Override
            public void onWaitingNetwork(@NotNull Download download) {

            }

            @Override
            public void onAdded(@NotNull Download download) {

            }

            @Override
            public void onCompleted(@NotNull Download download) {
                // Fetch calls every listener for every download, so this id check limits the
                // handler to its own request; other downloads neither update this book nor remove
                // the listener.
                if (request.getId() == download.getId()) {
                    final Uri soundFileUri = Uri.fromFile(file);
                    // The book is read from the database at completion time, so changes saved to
                    // it while the download ran are kept.
                    AudioBook book = AppUtils.findAudioBook(context, bookId);

                    if (book != null && book.bookJson != null) {
                        AudioBookGson bookGson = AppUtils.fromJson(book.bookJson, AudioBookGson.class);
                        // trackIndex is applied to the title-sorted list, so the caller's index
                        // must come from the same ordering or a different section is updated; an
                        // index past the end throws.
                        Collections.sort(bookGson.getSections(), new AudioTrackTitleComparator());

                        // Success needs both a valid index and a non-empty file, so a zero-byte
                        // file counts as a failed download.
                        if (trackIndex > -1 && file.length() > 0) {
                            // Despite the name, this is a file: URI string built by Uri.fromFile,
                            // not a plain path.
                            String absolutePath = soundFileUri.toString();
                            bookGson.getSections().get(trackIndex).setTrackPath(absolutePath);
                            bookGson.getSections().get(trackIndex).setDownloadDate(new Date());
                            // The status is stored as the enum's ordinal, so saved books depend on
                            // the declaration order of the DownloadStatus constants.
                            bookGson.getSections().get(trackIndex).setIsDownloaded(AudioTrackGson.DownloadStatus.COMPLETED.ordinal());
                            // The whole section list is serialised back, so the saved JSON also
                            // keeps the title-sorted order.
                            book.bookJson = AppUtils.toJson(bookGson, AudioBookGson.class);
                            AppUtils.saveAudioBook(context, book);

                            String downloadMsg = context.getString(R.string.message_download_complete_track, bookGson.getTitle(), bookGson.getSections().get(trackIndex).getTitle());
                            Toast.makeText(context, downloadMsg, Toast.LENGTH_SHORT).show();

                        } else {
                            // The track is reset to NOT_STARTED and its track record deleted, so
                            // it can be downloaded again later. A negative trackIndex skips the reset.
                            if (trackIndex > -1) {
                                bookGson.getSections().get(trackIndex).setIsDownloaded(AudioTrackGson.DownloadStatus.NOT_STARTED.ordinal());
                                book.bookJson = AppUtils.toJson(bookGson, AudioBookGson.class);
                                AppUtils.saveAudioBook(context, book);
                                AppUtils.deleteAudioTrack(context, track.id);
                            }

                            // The format arguments are an empty title, empty error text and 0;
                            // onError passes 1 or 2 in the same position, so each path supplies a
                            // different value.
                            String errMsg = context.getString(R.string.error_download_failed_alt, "", "", 0);
                            Toast.makeText(context, errMsg, Toast.LENGTH_SHORT).show();

                        }

                        // Posted after both success and failure so subscribers receive the updated
                        // section list; it is not posted when the book record is missing.
                        EventBus.getDefault().post(new BookLoadedEvent(bookId, bookGson));

                    } else {
                        String errMsg = context.getString(R.string.error_download_failed_alt, "", "", 0);
                        Toast.makeText(context, errMsg, Toast.LENGTH_SHORT).show();
                    }
                    // Unregistering here means this listener handles only one matching completion;
                    // without it, each earlier call's listener would keep running its id check on
                    // later downloads.
                    fetch.removeListener(this);
                }
            }

            @Override
            public void onError(@NotNull Download download, @NotNull Error error, @Nullable Throwable throwable) {
                // Uses the same id filter as onCompleted; a failed download resets the section and
                // deletes the track record just as in the empty-file case, but the Toast names the
                // book and the Fetch error.
                if (request.getId() == download.getId()) {

                    String errMsg;

                    AudioBook book = AppUtils.findAudioBook(context, bookId);
                    if (book != null && book.bookJson != null) {
                        AudioBookGson bookGson = AppUtils.fromJson(book.bookJson, AudioBookGson.class);
                        Collections.sort(bookGson.getSections(), new AudioTrackTitleComparator());

                        if (trackIndex > -1) {
                            bookGson.getSections().get(trackIndex).setIsDownloaded(AudioTrackGson.DownloadStatus.NOT_STARTED.ordinal());
                            book.bookJson = AppUtils.toJson(bookGson, AudioBookGson.class);
                            AppUtils.saveAudioBook(context, book);
                            AppUtils.deleteAudioTrack(context, track.id);

                        }
                        EventBus.getDefault().post(new BookLoadedEvent(bookId, bookGson));

                        // This message is shown with LENGTH_LONG, unlike the other failure
                        // messages here.
                        errMsg = context.getString(R.string.error_download_failed_alt, bookGson.getTitle(), error.toString(), 1);
                        Toast.makeText(context, errMsg, Toast.LENGTH_LONG).show();

                    } else {
                        // If the book is missing or has no JSON, only a message with code 2 is
                        // shown and no event is posted.
                        errMsg = context.getString(R.string.error_download_failed_alt, "", "", 2);
                        Toast.makeText(context, errMsg, Toast.LENGTH_SHORT).show();
                    }
                    fetch.removeListener(this);
                }
            }

            @Override
            public void onProgress(@NotNull Download download, long l, long l1) {

            }

            @Override
            public void onPaused(@NotNull Download download) {

            }

            @Override
            public void onResumed(@NotNull Download download) {

            }

            @Override
            public void onCancelled(@NotNull Download download) {

            }

            @Override
            public void onRemoved(@NotNull Download download) {

            }

            @Override
            public void onDeleted(@NotNull Download download) {

            }

            @Override
            public void onDownloadBlockUpdated(@NotNull Download download, @NotNull DownloadBlock downloadBlock, int i) {

            }

            @Override
            public void onStarted(@NotNull Download download, @NotNull List<? extends DownloadBlock> list, int i) {

            }
        };
        // The listener is registered after enqueue returns and stays until this request completes
        // or fails; pause, cancel and removal callbacks leave it in place.
        fetch.addListener(listener);
    }

    /**
     * On success the book is saved with its new path and date; on an empty file or a download
     * error the saved book record is deleted and false is passed along with book.bookId.
     */
    public void downloadBook(final Context context, String url, String directory, String fileName, final SavedBook book) {
        StringBuilder sb = new StringBuilder();
        PathUtils.appendDirectory(Environment.DIRECTORY_DOWNLOADS, sb);
        // The path is the downloads directory, then directory, then fileName plus .epub; for
        // directory books and fileName abc it ends in books/abc.epub.
        String filePath = sb.append(File.separator).append(directory).append(File.separator).append(fileName).append(".epub").toString();
        final File file = new File(filePath);
        final Request request = new Request(url, filePath);
        request.setPriority(Priority.HIGH);
        request.setNetworkType(NetworkType.ALL);

        fetch.enqueue(request, new Func<Request>() {
            @Override
            public void call(@NotNull Request request) {

            }
        }, new Func<Error>() {
            @Override
            public void call(@NonNull Error error) {
                //An error occurred enqueuing the request.
                String errorMsg = context.getString(R.string.error_download_failed) + "Error code : " + error.toString();
                Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
            }
        });

        fetch.addListener(new FetchListener() {
            @Override
            public void onQueued(@NotNull Download download, boolean b) {

            }

            @Override
            public void onWaitingNetwork(@NotNull Download download) {

            }

            @Override
            public void onAdded(@NotNull Download download) {

            }

            @Override
            public void onCompleted(@NotNull Download download) {
                // Uses the same request-id filter as downloadAudioTrack; the SavedBook passed in
                // by the caller is the object updated and saved.
                if (request.getId() == download.getId()) {
                    // A zero-byte file is treated as a failed download.
                    if (file.length() > 0) {

                        // Stored as a file: URI string from Uri.fromFile, the same form used for
                        // audio track paths.
                        book.filePath = Uri.fromFile(file).toString();
                        // SavedBookDownloadDateComparator sorts on this field, so a fresh download
                        // moves to the top of that order.
                        book.downloadDate = new Date();
                        AppUtils.saveSavedBook(context, book);

                        EventBus.getDefault().post(new BookDownloadEndedEvent(book.bookId, true));
                    } else {

                        // The row is deleted by book.id, while the event carries book.bookId, a
                        // different field.
                        AppUtils.deleteSavedBook(context, book.id);

                        // The message ends with the Error code label and no code, because there is
                        // no Fetch error on this path.
                        String errorMsg = context.getString(R.string.error_download_failed) + "Error code : ";
                        Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();

                        EventBus.getDefault().post(new BookDownloadEndedEvent(book.bookId, false));
                    }
                    fetch.removeListener(this);
                }
            }

            @Override
            public void onError(@NotNull Download download, @NotNull Error error, @Nullable Throwable throwable) {
                if (request.getId() == download.getId()) {

                    // Any Fetch error for this request removes the SavedBook row; nothing here
                    // deletes a partial file on disk.
                    AppUtils.deleteSavedBook(context, book.id);

                    String errorMsg = context.getString(R.string.error_download_failed) + "Error code : " + error.toString();
                    Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();

                    EventBus.getDefault().post(new BookDownloadEndedEvent(book.bookId, false));
                    fetch.removeListener(this);
                }
            }

            @Override
            public void onProgress(@NotNull Download download, long l, long l1) {

            }

            @Override
            public void onPaused(@NotNull Download download) {

            }

            @Override
            public void onResumed(@NotNull Download download) {

            }

            @Override
            public void onCancelled(@NotNull Download download) {

            }

            @Override
            public void onRemoved(@NotNull Download download) {

            }

            @Override
            public void onDeleted(@NotNull Download download) {

            }

            @Override
            public void onDownloadBlockUpdated(@NotNull Download download, @NotNull DownloadBlock downloadBlock, int i) {

            }

            @Override
            public void onStarted(@NotNull Download download, @NotNull List<? extends DownloadBlock> list, int i) {

            }
        });

    }

    /**
     * Downloads to an explicit path without follow-up: enqueue failures are ignored, and no result
     * is recorded, shown or posted.
     */
    public void downloadFile(String url, String filePath) {
        File file = new File(filePath);
        Request request = new Request(url, filePath);
        request.setPriority(Priority.HIGH);
        request.setNetworkType(NetworkType.ALL);


        fetch.enqueue(request, new Func<Request>() {
            @Override
            public void call(@NotNull Request request) {

            }
        }, new Func<Error>() {
            @Override
            public void call(@NonNull Error error) {

            }
        });

        // This listener has no id check, so the first completion or error of any download on this
        // Fetch instance removes it.
        fetch.addListener(new FetchListener() {
            @Override
            public void onQueued(@NotNull Download download, boolean b) {

            }

            @Override
            public void onWaitingNetwork(@NotNull Download download) {

            }

            @Override
            public void onAdded(@NotNull Download download) {

            }

            @Override
            public void onCompleted(@NotNull Download download) {
                fetch.removeListener(this);
            }

            @Override
            public void onError(@NotNull Download download, @NotNull Error error, @Nullable Throwable throwable) {
                fetch.removeListener(this);
            }

            @Override
            public void onProgress(@NotNull Download download, long l, long l1) {

            }

            @Override
            public void onPaused(@NotNull Download download) {

            }

            @Override
            public void onResumed(@NotNull Download download) {

            }

            @Override
            public void onCancelled(@NotNull Download download) {

            }

            @Override
            public void onRemoved(@NotNull Download download) {

            }

            @Override
            public void onDeleted(@NotNull Download download) {

            }

            @Override
            public void onDownloadBlockUpdated(@NotNull Download download, @NotNull DownloadBlock downloadBlock, int i) {

            }

            @Override
            public void onStarted(@NotNull Download download, @NotNull List<? extends DownloadBlock> list, int i) {

            }
        });

    }

}
