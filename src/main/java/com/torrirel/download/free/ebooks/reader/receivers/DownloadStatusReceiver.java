/*
 * Reacts to download broadcasts by matching the download id first against saved books and then
 * against audio tracks, then reading that id's row from DownloadManager and branching on its
 * status. On success a saved book gets its local URI and date, while an audio track's section
 * inside the parent book's JSON gets path, date and COMPLETED status; either is saved and
 * announced on EventBus. A running download only shows a toast. Every other status, an HTML result
 * or a missing row goes through a failure helper that updates or deletes the database record, may
 * remove the download, posts an event and shows a long toast.
 */
package com.torrirel.download.free.ebooks.reader.receivers;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.widget.Toast;

import com.ebooks.reader.data.db.AudioBook;
import com.ebooks.reader.data.db.AudioTrack;
import com.torrirel.download.free.ebooks.AudioTrackDao;
import com.ebooks.reader.data.db.SavedBook;
import com.torrirel.download.free.ebooks.SavedBookDao;
import com.torrirel.download.free.ebooks.reader.R;
import com.torrirel.download.free.ebooks.reader.TorrirelApplication;
import com.torrirel.download.free.ebooks.reader.gson.AudioBookGson;
import com.torrirel.download.free.ebooks.reader.gson.AudioTrackGson;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.greendao.query.QueryBuilder;

import app.audio.events.AudioTrackEvent;
import app.audio.events.DownloadStatusEvent;
import app.db.AppUtils;

import java.util.Date;
import java.util.List;

public class DownloadStatusReceiver extends BroadcastReceiver {

    /**
     * A broadcast without EXTRA_DOWNLOAD_ID yields id 0, which is then looked up like any other
     * id.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // get the download id
        long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);

        // Stays null when no saved book has this download id, which sends control to the audio
        // track branch.
        SavedBook savedBook = null;

        QueryBuilder<SavedBook> qb = AppUtils.getSavedBookDao(context).queryBuilder();
        try {
            // Takes the first match; an empty result makes get(0) throw IndexOutOfBoundsException,
            // which is caught so savedBook stays null.
            savedBook = qb.where(SavedBookDao.Properties.DownloadId.eq(downloadId)).list().get(0);
        } catch (IndexOutOfBoundsException e) {
            // no item in list
        }

        if (savedBook != null) {
            DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

            // check download status
            Cursor c = dm.query(new DownloadManager.Query().setFilterById(downloadId));
            // A null cursor or zero rows means DownloadManager has no row for this id, handled in
            // the else branch as a failure without removing the download.
            if (c != null && c.getCount() > 0) {
                // The cursor starts before the first row, so it must be moved before any column is
                // read.
                c.moveToFirst();
                try {
                    // The title is read first because every message below, success or failure,
                    // includes it.
                    String bookTitle = c.getString(c.getColumnIndex(DownloadManager.COLUMN_TITLE));

                    // handle different download statuses appropriately
                    switch (c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
                        case DownloadManager.STATUS_SUCCESSFUL:
                            // check for 403 error
                            String mimeType = c.getString(c.getColumnIndex(DownloadManager.COLUMN_MEDIA_TYPE));
                            // A successful download whose MIME type is text/html is taken as a
                            // server error page, so it is reported with code 403 and the saved
                            // book is deleted instead of stored.
                            if (mimeType != null && mimeType.equals("text/html")) {
                                // book is not available, download link is error-page
                                handleSavedBookFailure(context, savedBook, dm, downloadId, context.getString(R.string.error_download_failed_server, bookTitle, 403), true, 403);
                            } else {
                                // set file path
                                savedBook.filePath = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));

                                // set download date
                                savedBook.downloadDate = new Date();

                                // save book to database
                                AppUtils.saveSavedBook(context, savedBook);

                                // post event
                                EventBus.getDefault().post(new DownloadStatusEvent(savedBook, DownloadManager.STATUS_SUCCESSFUL));

                                // Runs only after the record is saved and the success event is
                                // posted.
                                AppUtils.onBookDownloaded(context, savedBook.bookId);
                            }
                            break;
                        // A broadcast that arrives while the download is still running only shows
                        // a short toast; the record is left unchanged.
                        case DownloadManager.STATUS_RUNNING:
                            Toast.makeText(context, context.getString(R.string.message_download_in_progress), Toast.LENGTH_SHORT).show();
                            break;
                        // Failed, paused and pending all land here and are treated as failures, so
                        // even a paused download is removed from DownloadManager and its record
                        // deleted.
                        default:
                            // for DownloadManager.STATUS_FAILED, STATUS_PAUSED, STATUS_PENDING
                            // handle error messages appropriately
                            int errorCode = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON));

                            // COLUMN_REASON holds a DownloadManager ERROR_ constant or, for an
                            // HTTP failure, the HTTP status itself, which is why 403 and 404
                            // appear as plain cases; a paused download's PAUSED_ reason matches
                            // none of these and gets the unknown text.
                            String errorMessage;
                            switch (errorCode) {
                                case DownloadManager.ERROR_FILE_ALREADY_EXISTS:
                                    errorMessage = context.getString(R.string.error_file_already_exists);
                                    break;
                                case DownloadManager.ERROR_FILE_ERROR:
                                    errorMessage = context.getString(R.string.error_file);
                                    break;
                                case DownloadManager.ERROR_HTTP_DATA_ERROR:
                                    errorMessage = context.getString(R.string.error_http_data);
                                    break;
                                case DownloadManager.ERROR_INSUFFICIENT_SPACE:
                                    errorMessage = context.getString(R.string.error_insufficient_storage);
                                    break;
                                case DownloadManager.ERROR_CANNOT_RESUME:
                                    errorMessage = context.getString(R.string.error_cannot_resume);
                                    break;
                                case DownloadManager.ERROR_DEVICE_NOT_FOUND:
                                    errorMessage = context.getString(R.string.error_sd_card_mount);
                                    break;
                                case DownloadManager.ERROR_TOO_MANY_REDIRECTS:
                                    errorMessage = context.getString(R.string.error_too_many_redirects);
                                    break;
                                case DownloadManager.ERROR_UNHANDLED_HTTP_CODE:
                                    errorMessage = context.getString(R.string.error_unhandled_http);
                                    break;
                                case 403:
                                    errorMessage = context.getString(R.string.error_server_unavailable);
                                    break;
                                case 404:
                                    errorMessage = context.getString(R.string.error_book_not_found_alt);
                                    break;
                                default:
                                    errorMessage = context.getString(R.string.error_unknown);
                                    break;
                            }

                            // The specific text is wrapped into the final message along with the
                            // title and the raw code, so a 404 reason gives the not-found text
                            // followed by 404.
                            errorMessage = context.getString(R.string.error_download_failed_alt, bookTitle, errorMessage, errorCode);
                            handleSavedBookFailure(context, savedBook, dm, downloadId, errorMessage, true, errorCode);
                    }

                } catch (CursorIndexOutOfBoundsException e) {
                    // ignored
                } finally {
                    // The cursor is closed on every exit from the try, including a
                    // CursorIndexOutOfBoundsException, which is swallowed and leaves the record
                    // untouched.
                    c.close();
                }
            } else {
                // An empty non-null cursor is closed before reporting; removeFromDm is false
                // because DownloadManager returned no row to remove, and ERROR_UNKNOWN is sent as
                // the code.
                if (c != null) c.close();
                handleSavedBookFailure(context, savedBook, dm, downloadId, context.getString(R.string.error_download_failed), false, DownloadManager.ERROR_UNKNOWN);
            }
        } else {
            // downloaded file is an audio track
            AudioTrack audioTrack = null;
            // No saved book matched, so the id is looked up among audio tracks, and only the first
            // matching track is used.
            List<AudioTrack> tracks = ((TorrirelApplication) context.getApplicationContext()).getDaoSession().audioTrackDao
                    .queryBuilder().where(AudioTrackDao.Properties.DownloadId.eq(downloadId)).list();
            if (tracks != null && tracks.size() > 0) {
                audioTrack = tracks.get(0);
            }

            // An id that matches neither a saved book nor an audio track is ignored without any
            // message.
            if (audioTrack == null) return;

            // The parent book's stored JSON is parsed into AudioBookGson; section changes are made
            // on this object and then serialized back into bookJson.
            AudioBook audioBook = AppUtils.findAudioBook(context, audioTrack.audioBookId);
            AudioBookGson audioBookGson = AppUtils.fromJson(audioBook.bookJson, AudioBookGson.class);

            // get file details from downloadId
            DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

            // check download status
            Cursor c = dm.query(new DownloadManager.Query().setFilterById(downloadId));
            // Same status handling as the saved-book branch, except that success updates one
            // section of the audio book instead of a separate record.
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                try {
                    String bookTitle = c.getString(c.getColumnIndex(DownloadManager.COLUMN_TITLE));

                    // handle different download statuses appropriately
                    switch (c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
                        case DownloadManager.STATUS_SUCCESSFUL:
                            // check for 403 error
                            String mimeType = c.getString(c.getColumnIndex(DownloadManager.COLUMN_MEDIA_TYPE));
                            // An HTML result is handled as a 403 error page, resetting the track's
                            // section and deleting the track row.
                            if (mimeType != null && mimeType.equals("text/html")) {
                                // book is not available, download link is error-page
                                String errorMessage = context.getString(R.string.error_download_failed_server, bookTitle, 403);
                                handleAudioTrackFailure(context, audioTrack, audioBookGson, audioBook, dm, downloadId, errorMessage, true);
                            } else {
                                // set audio track path for this file
                                String positionStr = AppUtils.getSplitPart(audioTrack.trackId, "[_]", 1);
                                // The part of the track id that getSplitPart returns for the "[_]"
                                // pattern and index 1 is parsed as an int and matched to a
                                // section; a non-numeric part throws NumberFormatException, which
                                // the catch below does not cover.
                                int position = AppUtils.indexOfSection(audioBookGson.getSections(), Integer.parseInt(positionStr));

                                // A negative position means no section matched; nothing is saved
                                // and no event is posted, while the track row stays in the
                                // database.
                                if (position >= 0) {
                                    // message for the posted event
                                    String downloadCompleteMessage = context.getString(R.string.message_download_complete_track, bookTitle, audioBookGson.getSections().get(position).getTitle());

                                    // Path, date and COMPLETED status are set on the section, then
                                    // the whole book is reserialized and saved; status is stored
                                    // as an enum ordinal, so reordering DownloadStatus would
                                    // change what stored values mean.
                                    audioBookGson.getSections().get(position).setTrackPath(c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)));

                                    // set download date
                                    audioBookGson.getSections().get(position).setDownloadDate(new Date());

                                    // set is downloaded status
                                    audioBookGson.getSections().get(position).setIsDownloaded(AudioTrackGson.DownloadStatus.COMPLETED.ordinal());

                                    // update saved audio book
                                    audioBook.bookJson = AppUtils.toJson(audioBookGson, AudioBookGson.class);

                                    // save changes to database
                                    AppUtils.saveAudioBook(context, audioBook);

                                    // post event
                                    EventBus.getDefault().post(new AudioTrackEvent(audioBookGson, downloadCompleteMessage, position));
                                }
                            }
                            break;
                        // Still running: only a toast, as in the saved-book branch.
                        case DownloadManager.STATUS_RUNNING:
                            Toast.makeText(context, context.getString(R.string.message_download_in_progress), Toast.LENGTH_SHORT).show();
                            break;
                        // Failed, paused and pending are all treated as failures, as in the
                        // saved-book branch.
                        default:
                            // for DownloadManager.STATUS_FAILED, STATUS_PAUSED, STATUS_PENDING
                            // handle error messages appropriately
                            int errorCode = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON));

                            // Same reason-to-text mapping as above, with 403 and 404 arriving as
                            // raw HTTP statuses in COLUMN_REASON.
                            String errorMessage;
                            switch (errorCode) {
                                case DownloadManager.ERROR_FILE_ALREADY_EXISTS:
                                    errorMessage = context.getString(R.string.error_file_already_exists);
                                    break;
                                case DownloadManager.ERROR_FILE_ERROR:
                                    errorMessage = context.getString(R.string.error_file);
                                    break;
                                case DownloadManager.ERROR_HTTP_DATA_ERROR:
                                    errorMessage = context.getString(R.string.error_http_data);
                                    break;
                                case DownloadManager.ERROR_INSUFFICIENT_SPACE:
                                    errorMessage = context.getString(R.string.error_insufficient_storage);
                                    break;
                                case DownloadManager.ERROR_CANNOT_RESUME:
                                    errorMessage = context.getString(R.string.error_cannot_resume);
                                    break;
                                case DownloadManager.ERROR_DEVICE_NOT_FOUND:
                                    errorMessage = context.getString(R.string.error_sd_card_mount);
                                    break;
                                case DownloadManager.ERROR_TOO_MANY_REDIRECTS:
                                    errorMessage = context.getString(R.string.error_too_many_redirects);
                                    break;
                                case DownloadManager.ERROR_UNHANDLED_HTTP_CODE:
                                    errorMessage = context.getString(R.string.error_unhandled_http);
                                    break;
                                case 403:
                                    errorMessage = context.getString(R.string.error_server_unavailable);
                                    break;
                                case 404:
                                    errorMessage = context.getString(R.string.error_book_not_found_alt);
                                    break;
                                default:
                                    errorMessage = context.getString(R.string.error_unknown);
                                    break;
                            }

                            // The final message combines the title, the specific text and the
                            // numeric reason.
                            errorMessage = context.getString(R.string.error_download_failed_alt, bookTitle, errorMessage, errorCode);
                            handleAudioTrackFailure(context, audioTrack, audioBookGson, audioBook, dm, downloadId, errorMessage, true);
                    }

                } catch (CursorIndexOutOfBoundsException e) {
                    // ignored
                } finally {
                    // The cursor is closed on every exit from the try; a
                    // CursorIndexOutOfBoundsException is swallowed and leaves the track and book
                    // unchanged.
                    c.close();
                }
            } else {
                // An empty non-null cursor is closed before the failure is reported.
                if (c != null) c.close();
                // audio track has failed
                String errorMessage = context.getString(R.string.error_download_failed);
                // removeFromDm is false because DownloadManager returned no row for this id.
                handleAudioTrackFailure(context, audioTrack, audioBookGson, audioBook, dm, downloadId, errorMessage, false);
            }
        }

    }

    /**
     * Posts a DownloadStatusEvent with a null book and the error code, where success posts the
     * book with STATUS_SUCCESSFUL, so listeners can tell the two apart. It then optionally removes
     * the download, deletes the saved-book row by its id and shows the message as a long toast.
     */
    private static void handleSavedBookFailure(Context context, SavedBook savedBook, DownloadManager dm, long downloadId, String message, boolean removeFromDm, int errorCode) {
        EventBus.getDefault().post(new DownloadStatusEvent(null, errorCode));

        // Among the calls shown, removeFromDm is false only when DownloadManager returned no row
        // for the id.
        if (removeFromDm) {
            dm.remove(downloadId);
        }

        // delete saved book from database
        AppUtils.deleteSavedBook(context, savedBook.id);

        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Resets the track's section in the parent book to NOT_STARTED, writes the JSON back and saves
     * the book, posts an AudioTrackEvent carrying the book, optionally removes the download,
     * deletes the track row and shows a long toast. The section is found by parsing the track id
     * the same way as the success path.
     */
    private static void handleAudioTrackFailure(Context context, AudioTrack audioTrack, AudioBookGson audioBookGson, AudioBook audioBook, DownloadManager dm, long downloadId, String message, boolean removeFromDm) {
        // reset the download status of this track
        String positionStr = AppUtils.getSplitPart(audioTrack.trackId, "[_]", 1);
        int position = AppUtils.indexOfSection(audioBookGson.getSections(), Integer.parseInt(positionStr));
        // If no section matches, the JSON is still rewritten and saved unchanged, and the track
        // row is still deleted below.
        if (position >= 0) {
            audioBookGson.getSections().get(position).setIsDownloaded(AudioTrackGson.DownloadStatus.NOT_STARTED.ordinal());
        }

        // update saved audio book
        audioBook.bookJson = AppUtils.toJson(audioBookGson, AudioBookGson.class);

        // save changes
        AppUtils.saveAudioBook(context, audioBook);

        // post event
        EventBus.getDefault().post(new AudioTrackEvent(audioBookGson));

        // Among the calls shown, this is skipped only when DownloadManager returned no row for the
        // id.
        if (removeFromDm) {
            dm.remove(downloadId);
        }

        // delete track from database
        AppUtils.deleteAudioTrack(context, audioTrack.id);

        // The long toast comes last, after the database and DownloadManager changes.
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
