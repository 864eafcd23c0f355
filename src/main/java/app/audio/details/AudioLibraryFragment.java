/*
 * Shows the user's saved audio books from the local database in a list, lets the user sort and
 * delete them, and runs a one-time data migration before the first load. The list in audioBooks is
 * shared with the adapter, so loadBooks, sortBooks and the delete listener change it in place and
 * then notify the adapter. Loading starts from onActivityCreated or from the two bus events, and
 * loadBooks ends by calling sortBooks, which reapplies and saves the chosen order. The fragment
 * registers on the event bus in onCreate and unregisters in onDestroy.
 */
package app.audio.details;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AlertDialog.Builder;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.torrirel.download.free.ebooks.AudioTrackDao;
import com.torrirel.download.free.ebooks.reader.TorrirelApplication;
import com.torrirel.download.free.ebooks.reader.R;
import com.torrirel.download.free.ebooks.reader.activities.AudioBooksActivity;
import com.torrirel.download.free.ebooks.reader.activities.LibraryActivity;
import com.torrirel.download.free.ebooks.reader.gson.AudioBookGson;

import com.ebooks.reader.data.db.AudioBook;
import com.ebooks.reader.data.db.AudioTrack;
import app.db.AppUtils;
import app.ui.adapter.SavedAudioBookAdapter;
import app.model.contracts.ActionModeCallback;
import app.audio.events.BookLoadedEvent;
import app.audio.events.StoragePermissionGrantedEvent;
import app.sort.AudioBookSortField;
import app.download.task.AudioBookMigrationTask;
import app.download.util.AuthorComparator;
import app.download.util.DateComparator;
import app.download.util.NativeAdLoader;
import app.download.util.SortPreferences;
import app.download.util.TitleComparator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.query.Query;

public class AudioLibraryFragment extends Fragment implements View.OnClickListener {


    /**
     * A loaded book triggers a full reload from the database, replacing the list contents.
     */
    @Subscribe
    public void onEventMainThread(BookLoadedEvent event) {
        loadBooks();
    }

    /**
     * On Android M and later this is the only way to the first load when permission was missing in
     * onActivityCreated.
     */
    @Subscribe
    public void onEventMainThread(StoragePermissionGrantedEvent event) {
        startMigration();
    }

    /**
     * Called from onCreateView, so these views exist before onActivityCreated uses recyclerView
     * and gotoButton.
     */
    public void bindViews(View contentView) {
        recyclerView = (RecyclerView) contentView.findViewById(R.id.audio_books_library_recycler_view);
        emptyText = (TextView) contentView.findViewById(R.id.text_no_books);

        // Top padding is the action bar height plus the tab indicator height plus 14 dp, so the
        // first row starts below the overlaid header; the other paddings keep their layout values.
        final int headerHeight = AppUtils.getActionBarSize(getActivity())
                + getResources().getDimensionPixelSize(R.dimen.tab_indicator_height)
                + (int) AppUtils.dpToPx(14, getActivity());

        recyclerView.setPadding(
                recyclerView.getPaddingLeft()
                , headerHeight
                , recyclerView.getPaddingRight()
                , recyclerView.getPaddingBottom()
        );

        progressBar = (ProgressBar) contentView.findViewById(R.id.progress_bar);
        gotoButton = (FloatingActionButton) contentView.findViewById(R.id.button_goto_audio_books);
    }

    /**
     * Yes hands the book to ConfirmDeleteListener, which updates the list and deletes the data on
     * a worker thread; Cancel only closes the dialog.
     */
    public void confirmDelete(final AudioBook audioBook) {
        Builder builder = new Builder(getActivity(), R.style.Theme_AppCompat_Light_Dialog_Alert);
        String message = getString(R.string.message_delete, audioBook.title);

        builder.setMessage(message);
        builder.setPositiveButton(R.string.action_yes, new ConfirmDeleteListener(this, audioBook));
        builder.setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Sorts the shared list in place and saves the choice. The id is a dialog position or a stored
     * value: 0 is download date, 1 title, 2 author, and any other id leaves both list and
     * preference unchanged. The stored value is the enum ordinal, later read back as this id, so
     * the enum order must match these cases.
     */
    public void sortBooks(int id) {
        switch (id) {
            case 0:
                NativeAdLoader.sortWithoutAds(audioBooks, new DateComparator());
                adapter.notifyDataSetChanged();
                SortPreferences.saveAudioBookSortOrder(getActivity(), AudioBookSortField.DOWNLOAD_DATE.ordinal());
                break;
            case 1:
                NativeAdLoader.sortWithoutAds(audioBooks, new TitleComparator());
                adapter.notifyDataSetChanged();
                SortPreferences.saveAudioBookSortOrder(getActivity(), AudioBookSortField.TITLE.ordinal());
                break;
            case 2:
                NativeAdLoader.sortWithoutAds(audioBooks, new AuthorComparator());
                adapter.notifyDataSetChanged();
                SortPreferences.saveAudioBookSortOrder(getActivity(), AudioBookSortField.AUTHOR.ordinal());
                break;
        }
    }

    /**
     * Removes a book's database row, cover image, track rows and track files. DeleteFilesRunnable
     * runs it off the main thread, and every step reaches the application through getActivity, so
     * the fragment must be attached.
     */
    public void deleteBookFiles(final AudioBook audioBook) {

        ((TorrirelApplication) getActivity().getApplicationContext()).getDaoSession()
                .getAudioBookDao().deleteByKey(audioBook.id);

        // Only the path part of the parsed URI is used, so both a file URI and a plain path
        // resolve to the file.
        if (audioBook.imagePath != null) {
            Uri uri = Uri.parse(audioBook.imagePath);
            File file = new File(uri.getPath());
            file.delete();
        }

        try {

            // Track rows are matched by audioBookId rather than the row id, and skipped when it is
            // null.
            if (audioBook.audioBookId != null) {

                Query<AudioTrack> selectAudios = ((TorrirelApplication) getActivity().getApplicationContext()).getDaoSession().getAudioTrackDao().queryBuilder()
                        .where(AudioTrackDao.Properties.AudioBookId.eq(audioBook.audioBookId)).build();
                List<AudioTrack> audios = selectAudios.list();

                ((TorrirelApplication) getActivity().getApplicationContext()).getDaoSession().getAudioTrackDao().deleteInTx(audios);
            }


            // Track files are found from the stored JSON, not from the track rows, so they are
            // deleted even when audioBookId is null; sections with a null or empty path are
            // skipped.
            AudioBookGson audioBookGson = AppUtils.fromJson(audioBook.bookJson, AudioBookGson.class);

            for (int i = 0; i < audioBookGson.getSections().size(); i++) {
                if (audioBookGson.getSections().get(i).getTrackPath() != null
                        && !audioBookGson.getSections().get(i).getTrackPath().isEmpty()) {
                    Uri uri = Uri.parse(audioBookGson.getSections().get(i).getTrackPath());
                    File file = new File(uri.getPath());
                    file.delete();
                }
            }

        } catch (IndexOutOfBoundsException ignored) {
        }
    }

    /**
     * The migrateAudioBooks flag defaults to true, so a fresh install takes the migration path:
     * the progress bar shows while the task runs and books load when it exits. Otherwise books
     * load at once. The task is kept in migrationTask so onDestroy can cancel it.
     */
    public void startMigration() {

        SharedPreferences preferences = getContext().getSharedPreferences("migrateDataPrefs", Context.MODE_PRIVATE);
        boolean migrationPending = preferences.getBoolean("migrateAudioBooks", true);

        if (migrationPending) {
            AudioBookMigrationTask migrateAudioBooks = new AudioBookMigrationTask(this.getContext(), new ActionModeCallback() {
                @Override
                public void onModeEnter() {
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onModeExit() {
                    progressBar.setVisibility(View.GONE);
                    loadBooks();
                }
            });

            migrationTask = migrateAudioBooks;
            migrateAudioBooks.execute();
        } else {
            loadBooks();
        }
    }

    /**
     * The checked item is the saved sort order; picking an item sorts at once and closes the
     * dialog, so the array positions must line up with the ids in sortBooks.
     */
    public void showSortDialog() {
        Builder builder = new Builder(getActivity());
        builder.setTitle(R.string.title_sort_by);
        int choiceIndex = SortPreferences.getAudioBookSortOrder(getActivity());

        builder.setSingleChoiceItems(R.array.menu_fragment_audio_library_sort_by, choiceIndex,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        sortBooks(item);
                        dialog.dismiss();
                    }
                }
        );
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Does nothing when detached. The same list object is cleared and refilled rather than
     * replaced because the adapter holds it; the empty message follows the database count, and the
     * saved order is then applied, which also notifies the adapter.
     */
    public void loadBooks() {
        if (getContext() != null) {
            audioBooks.clear();

            AbstractDao<AudioBook, Long> audioBookDao = ((TorrirelApplication) getContext().getApplicationContext()).getDaoSession().getAudioBookDao();
            List<AudioBook> books = audioBookDao.loadAll();

            if (books.size() == 0) {
                emptyText.setVisibility(View.VISIBLE);
            } else {
                emptyText.setVisibility(View.GONE);
            }

            for (AudioBook book : books) {
                audioBooks.add(book);
            }
            sortBooks(SortPreferences.getAudioBookSortOrder(getActivity()));
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter must exist before any load, since loadBooks and sortBooks notify it.
        adapter = new SavedAudioBookAdapter(getActivity(), audioBooks, this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // On Android M and later, migration waits for storage permission; if it is not yet
        // granted, StoragePermissionGrantedEvent starts it later. The host must be a
        // LibraryActivity here.
        if (AppUtils.isSdkAtLeast(Build.VERSION_CODES.M)) {
            LibraryActivity libraryActivity = (LibraryActivity) getActivity();
            if (libraryActivity.isStoragePermissionGranted()) {
                startMigration();
            }
        } else {
            startMigration();
        }
        gotoButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the go-to button is handled; it opens AudioBooksActivity as a new task.
        int itemId = view.getId();
        switch (itemId) {
            case R.id.button_goto_audio_books:
                AppUtils.startActivityNewTask(getActivity(), AudioBooksActivity.class);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_library_audio_books, container, false);
        bindViews(contentView);
        return contentView;
    }

    @Override
    public void onDestroy() {

        // Only a pending or running task is cancelled; false lets running background work go on
        // without interrupting its thread.
        if (migrationTask != null) {
            if (migrationTask.getStatus() == AsyncTask.Status.PENDING || migrationTask.getStatus() == AsyncTask.Status.RUNNING) {
                migrationTask.cancel(false);
            }
        }

        EventBus.getDefault().unregister(this);
        // adapter is null if the fragment is destroyed before onActivityCreated ran.
        if (adapter != null) {
            adapter.destroyAds();
        }

        super.onDestroy();
    }

    // fields
    // ------
    public List<AudioBook> audioBooks = new ArrayList<AudioBook>();
    public SavedAudioBookAdapter adapter;
    public RecyclerView recyclerView;
    public TextView emptyText;
    public ProgressBar progressBar;
    public FloatingActionButton gotoButton;
    /**
     * Kept so onDestroy can cancel an unfinished migration.
     */
    public AsyncTask migrationTask;
}
