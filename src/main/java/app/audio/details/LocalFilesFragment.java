/*
 * Shows the library of imported local books in a RecyclerView and keeps that list in step with the
 * database and with app-wide events. The books list is shared with LocalFilesAdapter: every change
 * edits it in place, then calls updateEmptyView and notifyDataSetChanged. reloadBooks rebuilds it
 * from a greenDAO query in the saved sort order, the sort dialog and onResume re-sort it in
 * memory, and EventBus events add items, force a reload or store reading progress. Deletion runs
 * from an action mode through a confirm dialog into DeleteTask. That path uses selectedBooks and
 * deleteFromDevice, which are reset on cancel and after the task finishes.
 */
package app.audio.details;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ebooks.reader.data.db.LocalFile;
import app.db.AppUtils;
import app.ui.adapter.LocalFilesAdapter;
import app.audio.events.ErrorEvent;
import app.audio.events.ItemListEvent;
import app.sort.LocalFileSortField;
import app.download.util.LocalFileLastReadComparator;
import app.download.util.NameComparator;
import app.download.util.LocalFileAuthorComparator;
import app.download.util.NativeAdLoader;
import app.download.util.SortPreferences;

import com.torrirel.download.free.ebooks.LocalFileDao;
import com.torrirel.download.free.ebooks.reader.TorrirelApplication;
import com.torrirel.download.free.ebooks.reader.R;
import com.torrirel.download.free.ebooks.reader.activities.ImportLocalFilesActivity;
import com.torrirel.download.free.ebooks.reader.activities.LibraryActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.android.fbreader.events.ReadProgressEvent;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.greendao.query.QueryBuilder;

public class LocalFilesFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener, AbsListView.MultiChoiceModeListener, ActivityCompat.OnRequestPermissionsResultCallback, LocalFilesAdapter.ItemClickCallback {

    /**
     * Same list object the adapter holds, so it is cleared and refilled rather than replaced.
     */
    public List<LocalFile> books = new ArrayList<LocalFile>();
    public RecyclerView recyclerView;
    public LocalFilesAdapter adapter = null;
    /**
     * Books chosen for deletion; DeleteTask reads them, and they are cleared on cancel or when the
     * task finishes.
     */
    public ArrayList<LocalFile> selectedBooks = new ArrayList<>();
    public DeleteTask deleteTask;
    public ProgressDialog progressDialog;
    public boolean deleteFromDevice;
    /**
     * Set when the delete action closes the action mode, so onDestroyActionMode keeps the
     * selection for the pending dialog.
     */
    public boolean deleteRequested = false;
    public View emptyView;

    @Override
    public void onItemClick(int position) {
        // Opening a book needs storage permission; without it the activity is asked to request it
        // and nothing opens.
        if (((LibraryActivity) getActivity()).isStoragePermissionGranted()) {
            openBook(position);
        } else {
            ((LibraryActivity) getActivity()).requestStoragePermission();
        }
    }

    public void openBook(int position) {
        final LocalFile book = books.get(position);
        // A local file that is gone is removed from the database and the list is reloaded,
        // instead of opening the reader.
        if (LocalFilesFragment.bookFileExists(book)) {
            // The last-read date is saved on a separate thread while the reader starts at once.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    book.lastReadDate = new Date();
                    AppUtils.saveLocalFile(getActivity(), book);
                }
            }).start();


            Intent bookIntent = new Intent(getActivity(), FBReader.class);
            bookIntent.setData(Uri.parse(book.pathUri));
            bookIntent.setAction(Intent.ACTION_VIEW);
            // File type 2 marks a local file; the reader's ReadProgressEvent carries it back, and
            // only type 2 events are handled here.
            bookIntent.putExtra("file_type", 2);
            bookIntent.putExtra("book_db_id", book.id);
            startActivity(bookIntent);
        } else {
            AppUtils.deleteLocalFile(getActivity(), book.id);
            Toast.makeText(getActivity(), getString(R.string.error_book_removed), Toast.LENGTH_LONG).show();
            reloadBooks();
        }
    }

    /**
     * Only the path part of the URI is checked as a filesystem path. A null pathUri counts as a
     * missing file.
     */
    public static boolean bookFileExists(LocalFile book) {
        if (book.pathUri != null) {
            Uri uri = Uri.parse(book.pathUri);
            File file = new File(uri.getPath());
            return file.exists();
        }
        return false;
    }


    public void reloadBooks() {
        List<LocalFile> localFiles;

        QueryBuilder<LocalFile> query;
        // The query comes from the application's DAO session, so it reads the stored records, not
        // the in-memory list.
        query = ((TorrirelApplication) getActivity().getApplicationContext()).getDaoSession().localFileDao.queryBuilder();

        int sortField = SortPreferences.getSortField(getActivity());
        // Last read sorts newest first; every other field sorts ascending by the property at the
        // saved ordinal in LocalFileSortField.VALUES, e.g. the TITLE ordinal picks the title
        // property.
        if (sortField == LocalFileSortField.LAST_READ.ordinal()) {
            query.orderDesc(LocalFileDao.Properties.LastReadDate);
            localFiles = query.list();
        } else {
            query.orderAsc(LocalFileSortField.VALUES[sortField].property);
            localFiles = query.list();
        }

        // Refilled in place so the adapter keeps the same list reference.
        books.clear();
        for (LocalFile localFile : localFiles) {
            books.add(localFile);
        }

        updateEmptyView();
        adapter.notifyDataSetChanged();
    }

    public final void updateEmptyView() {
        if (books.size() != 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    public void onItemTapped() {

    }

    public void showSortDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Theme_AppCompat_Light_Dialog_Alert);
        builder.setTitle(R.string.title_sort_by);
        // The item preselected in the dialog is the sort field currently saved.
        builder.setSingleChoiceItems(R.array.menu_fragment_local_files_sort_by, SortPreferences.getSortField(getActivity()), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final int sortField;
                // Dialog rows 0, 1 and 2 map to last read, title and author. Each re-sorts the
                // list in memory rather than querying again, then saves the field so reloadBooks
                // and onResume use the same order.
                switch (which) {
                    case 0:
                        sortField = LocalFileSortField.LAST_READ.ordinal();
                        NativeAdLoader.sortWithoutAds(books, new LocalFileLastReadComparator());
                        updateEmptyView();
                        adapter.notifyDataSetChanged();
                        SortPreferences.saveSortField(getActivity(), sortField);
                        dialog.dismiss();
                        break;
                    case 1:
                        sortField = LocalFileSortField.TITLE.ordinal();
                        NativeAdLoader.sortWithoutAds(books, new NameComparator());
                        updateEmptyView();
                        adapter.notifyDataSetChanged();
                        SortPreferences.saveSortField(getActivity(), sortField);
                        dialog.dismiss();
                        break;
                    case 2:
                        sortField = LocalFileSortField.AUTHOR.ordinal();
                        NativeAdLoader.sortWithoutAds(books, new LocalFileAuthorComparator());
                        updateEmptyView();
                        adapter.notifyDataSetChanged();
                        SortPreferences.saveSortField(getActivity(), sortField);
                        dialog.dismiss();
                        break;
                }
            }
        });
        builder.create().show();
    }

    public void launchImportActivity() {
        final Handler handler = new Handler();
        // The start is deferred by 250 ms, and isAdded and getView are checked at that moment,
        // because the fragment may have left the screen in between.
        final int delay = 250; //milliseconds
        handler.postDelayed(new Runnable() {
            public void run() {
                if (LocalFilesFragment.this.isAdded() && getView() != null) {
                    final Intent intent = new Intent(getActivity(), ImportLocalFilesActivity.class);
                    intent.putExtra("scan_files", false);
                    startActivity(intent);
                }
            }
        }, delay);
    }

    public void onDeleteFinished() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        // Removal uses LocalFile equality, so only entries equal to a selected book leave the
        // list.
        for (LocalFile book : selectedBooks) {
            books.remove(book);
        }
        deleteFromDevice = false;
        selectedBooks.clear();

        updateEmptyView();
        adapter.notifyDataSetChanged();
    }

    public void showDeleteConfirm() {

        final String deleteBook;
        // More than one book gets the count message, e.g. 3 selected uses the count form with 3; a
        // single book gets the plain phone-delete wording.
        if (selectedBooks.size() > 1) {
            deleteBook = getString(R.string.message_remove_file_count, selectedBooks.size());
        } else {
            deleteBook = getResources().getString(R.string.message_delete_from_phone);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Theme_AppCompat_Light_Dialog_Alert);
        builder.setTitle(R.string.message_confirm_delete);

        final String[] options = new String[]{deleteBook};
        // The checkbox starts from the current deleteFromDevice value, which the listener below
        // updates as it is ticked.
        final boolean[] defaultOptions = new boolean[]{deleteFromDevice};
        DialogInterface.OnMultiChoiceClickListener onMultiChoiceClickListener = new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                switch (which) {
                    case 0:
                        deleteFromDevice = isChecked;
                        break;
                }
            }
        };
        builder.setMultiChoiceItems(options, defaultOptions, onMultiChoiceClickListener);

        builder.setPositiveButton(R.string.action_delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A new task is built each time because an AsyncTask can run only once.
                deleteTask = new DeleteTask();
                deleteTask.execute();
            }
        });

        builder.setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling the dialog also fires the cancel listener below, which resets the
                // selection.
                dialog.cancel();
            }
        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Backing out of the dialog drops the selection and the on-device flag so the next
                // delete starts clean.
                deleteFromDevice = false;
                selectedBooks.clear();
            }
        });
        builder.create().show();
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_delete:
                showDeleteConfirm();
                // Set before finish, because finishing runs onDestroyActionMode, which would
                // otherwise clear the selection the dialog still needs.
                deleteRequested = true;
                mode.finish();
                return true;
        }
        return false;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        int topPadding;
        int actionBarHeight = AppUtils.getActionBarSize(getActivity());
        int tabHeight = getResources().getDimensionPixelSize(R.dimen.tab_indicator_height);
        int navHeight = (int) AppUtils.dpToPx(14, getActivity());
        // The list starts below the action bar, the tab strip and a 14 dp gap, e.g. heights of
        // 112, 8 and 28 pixels give 148 pixels of top padding.
        topPadding = actionBarHeight + tabHeight + navHeight;
        recyclerView.setPadding(recyclerView.getPaddingLeft(), topPadding, recyclerView.getPaddingRight(), recyclerView.getPaddingBottom());

        // With a retained fragment the view can be rebuilt while an earlier adapter still exists,
        // so its ads are destroyed before a new one is made.
        if (adapter != null) adapter.destroyAds();
        adapter = new LocalFilesAdapter(getActivity(), books);
        adapter.clickCallback = this;
        // reloadBooks needs the adapter and emptyView to exist already, since it updates both.
        reloadBooks();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        setHasOptionsMenu(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_launch_import_books_activity:
                if (((LibraryActivity) getActivity()).isStoragePermissionGranted()) {
                    launchImportActivity();
                } else {
                    ((LibraryActivity) getActivity()).requestStoragePermission();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and unregistering in onDestroy spans the retained fragment's whole
        // life, not each view.
        setRetainInstance(true);
        EventBus.getDefault().register(this);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater menuInflater = mode.getMenuInflater();
        menuInflater.inflate(R.menu.menu_local_file_action_mode, menu);
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_library_local_files, container, false);
        recyclerView = (RecyclerView) v.findViewById(R.id.local_Files_recycler_view);
        v.findViewById(R.id.button_launch_import_books_activity).setOnClickListener(this);
        emptyView = v.findViewById(R.id.empty_view);
        return v;
    }

    @Override
    public void onDestroy() {
        if (deleteTask != null && (deleteTask.getStatus() == AsyncTask.Status.PENDING ||
                deleteTask.getStatus() == AsyncTask.Status.RUNNING)) {
            // cancel(false) does not interrupt a running doInBackground; a cancelled AsyncTask
            // calls onCancelled instead of onPostExecute, so onDeleteFinished is not run.
            deleteTask.cancel(false);
        }

        if (null != adapter) {
            adapter.destroyAds();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // When the action mode ends without a delete, the selection and flag are dropped.
        if (!deleteRequested) {
            deleteFromDevice = false;
            selectedBooks.clear();
        }
        deleteRequested = false;
        // The overflow that onPrepareActionMode hid is shown again.
        adapter.showOverflow = true;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Subscribe
    public void onEventMainThread(ItemListEvent event) {
        if (event.items != null && !event.items.isEmpty()) {
            // New items are inserted at the top, whatever the current sort field.
            books.addAll(0, event.items);
            updateEmptyView();
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void onEventMainThread(ErrorEvent event) {
        // On an error the whole list is re-read from the database.
        reloadBooks();
    }

    @Subscribe
    public void onEventMainThread(ReadProgressEvent event) {
        if (event.getFileType() == 2) {
            // The record is loaded fresh by id and saved with the new progress; the list is then
            // redrawn.
            LocalFile book = AppUtils.loadLocalFile(getActivity(), event.getBookId());
            book.readProgress = event.getReadProgress();
            AppUtils.saveLocalFile(getActivity(), book);
            updateEmptyView();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (((LibraryActivity) getActivity()).isStoragePermissionGranted()) {
            onItemTapped();
        } else {
            ((LibraryActivity) getActivity()).requestStoragePermission();
        }
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        adapter.showOverflow = false;
        adapter.notifyDataSetChanged();
        return true;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        int lastLibrarySort = SortPreferences.getSortField(getActivity());
        // Opening a book updates its last-read date, so with that sort the list is re-sorted on
        // return; an empty list is skipped.
        if (books.size() != 0 && lastLibrarySort == LocalFileSortField.LAST_READ.ordinal()) {
            NativeAdLoader.sortWithoutAds(books, new LocalFileLastReadComparator());
            updateEmptyView();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Deletes the records, covers and, optionally, book files off the main thread. It iterates
     * selectedBooks, which must stay unchanged until onPostExecute.
     */
    public class DeleteTask extends AsyncTask {
        @Override
        public Object doInBackground(Object[] params) {
            for (LocalFile book : selectedBooks) {
                AppUtils.deleteLocalFile(getActivity(), book.id);
                String coverUri = book.imagePath;
                // A cover is only removed when a path is set and the file exists.
                if (coverUri != null && AppUtils.fileExists(coverUri)) {
                    File cover = new File(Uri.parse(book.imagePath).getPath());
                    cover.delete();
                }
                // Book files are removed only when the dialog checkbox was ticked. Records and
                // covers are removed either way.
                if (deleteFromDevice) {
                    String uri = book.pathUri;
                    if (uri != null) {
                        final File bookFile = new File(Uri.parse(uri).getPath());
                        bookFile.delete();
                    }
                }
            }
            return null;
        }

        @Override
        public void onPreExecute() {
            // Only larger batches show a blocking progress dialog, e.g. 11 books show it, 10 do
            // not.
            if (selectedBooks.size() > 10) {
                progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.message_deleting_books), true, false);
            }
        }

        @Override
        public void onPostExecute(Object o) {
            // Runs on the main thread after every book is processed, so it can dismiss the dialog
            // and update the list.
            onDeleteFinished();
        }
    }
}
