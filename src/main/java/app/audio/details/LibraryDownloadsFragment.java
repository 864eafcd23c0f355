/*
 * Shows the user's saved books from the database in a list, and lets the user open, delete and
 * re-sort them. Opening a book either starts the reader activity or the book details screen. On
 * first creation, if storage permission is granted, it may start a scan task and an asset copy
 * task. While one is running, the first list load is skipped, because each task's completion
 * callback reloads the list instead. The instance is retained across configuration changes, so the
 * book list, the tasks and their flags survive. It is registered on the EventBus from onCreate to
 * onDestroy, and those events start the same tasks, reload the list or store read progress.
 */
package app.audio.details;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.torrirel.download.free.ebooks.reader.TorrirelApplication;
import com.torrirel.download.free.ebooks.reader.R;
import com.torrirel.download.free.ebooks.reader.activities.FreeClassicsActivity;
import com.torrirel.download.free.ebooks.reader.activities.LibraryActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.android.fbreader.events.ReadProgressEvent;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import com.ebooks.reader.data.db.SavedBook;
import app.db.AppUtils;
import app.ui.adapter.SavedBookAdapter;
import app.model.contracts.ActionModeCallback;
import app.audio.events.ErrorEvent;
import app.audio.events.StoragePermissionGrantedEvent;
import app.sort.SavedBookSortField;
import app.download.task.AssetBookCopyTask;
import app.download.task.LocalBookScanTask;
import app.download.util.SavedBookAuthorComparator;
import app.download.util.LabelComparator;
import app.download.util.LastReadDateComparator;
import app.download.util.SavedBookDownloadDateComparator;
import app.download.util.NativeAdLoader;
import app.download.util.SortPreferences;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * Acts both as the adapter's item click listener and as the click listener for the floating action
 * button.
 */
public class LibraryDownloadsFragment extends Fragment implements SavedBookAdapter.ItemClickListener,
View.OnClickListener {

    // flags for long running async tasks
    public boolean migrating;
    /**
     * Each flag is set just before its task starts and tells onActivityCreated to skip its own
     * reload; importing is cleared again in the copy task's completion callback.
     */
    public boolean importing;

    //async tasks
    public AsyncTask migrateTask;
    /**
     * The task handles are kept only so that onDestroy can cancel tasks that have not finished.
     */
    public AsyncTask importTask;

    // ui elements
    public TextView noBooksText;
    public ProgressBar progressBar;
    public RecyclerView booksView;

    // books loaded from db and displayed in recyclerview
    public List<SavedBook> books = new ArrayList<>();
    /**
     * The list is passed to the adapter, and each change made here is followed by
     * notifyDataSetChanged.
     */
    public SavedBookAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_library_downloads, container, false);
        bindViews(view);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The fragment is given as listener through the constructor and is also assigned to the
        // clickListener field.
        adapter = new SavedBookAdapter(getActivity(), books, this);
        adapter.clickListener = this;

        booksView.setAdapter(adapter);
        booksView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // A null bundle means first creation, which is the only time the tasks are considered; a
        // recreated view only reloads from the database.
        if (savedInstanceState == null) {
            if (((LibraryActivity) getActivity()).isStoragePermissionGranted()) {
                migrateOldData();

                importLegacyBooks();
            }
            // If a task was started, its callback calls reloadBooks when it finishes, so loading
            // here would only be repeated.
            if (!migrating && !importing) {
                reloadBooks();
            }
        } else {
            reloadBooks();
        }

        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With the instance retained, onCreate and onDestroy run once for its whole life, so the
        // EventBus register and unregister calls stay paired across rotations.
        setRetainInstance(true);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.destroyAds();
        }
        // With cancel(false), a running doInBackground is not interrupted, but AsyncTask delivers
        // onCancelled instead of onPostExecute.
        if (migrateTask != null && migrateTask.getStatus() != AsyncTask.Status.FINISHED) {
            migrateTask.cancel(false);
        }
        if (importTask != null && importTask.getStatus() != AsyncTask.Status.FINISHED) {
            importTask.cancel(false);
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        int orderOption = SortPreferences.getSortOrder(getActivity());

        // Only the last-read order is refreshed here, because openBook changes lastReadDate. For
        // example, a book opened from the bottom of the list moves to the top when the user comes
        // back from the reader.
        if (books.size() != 0) {

            if (orderOption == SavedBookSortField.LAST_READ.ordinal()) {

                NativeAdLoader.sortWithoutAds(books, new LastReadDateComparator());
                adapter.notifyDataSetChanged();
            }
        }
    }

    public void bindViews(View view) {
        noBooksText = view.findViewById(R.id.text_no_books_downloaded_yet);

        booksView = view.findViewById(R.id.books_library_recycler_view);
        // The top padding is the action bar height, plus the tab indicator height, plus 14dp. For
        // example, at 3x density it is 168 + 6 + 42 = 216 px.
        int abSize = AppUtils.getActionBarSize(getActivity());
        int tabSize = getResources().getDimensionPixelSize(R.dimen.tab_indicator_height);
        int paddingSize = (int) AppUtils.dpToPx(14, getActivity());
        int topPadding = abSize + tabSize + paddingSize;
        booksView.setPadding(booksView.getPaddingLeft(), topPadding, booksView.getPaddingRight(),
                booksView.getPaddingBottom());

        progressBar = view.findViewById(R.id.progressBar);

        FloatingActionButton fab = view.findViewById(R.id.button_goto_free_classics);
        fab.setOnClickListener(this);
    }

    @Override
    public void onItemClick(int position) {
        // Without permission, the book is not opened; granting permission later posts the event
        // whose handler starts the tasks.
        if (((LibraryActivity)getActivity()).isStoragePermissionGranted()) {
            openBook(position);
        } else {
            ((LibraryActivity)getActivity()).requestStoragePermission();
        }
    }

    /**
     * Shows a yes/cancel dialog. Yes deletes the database row and any book and cover files, then
     * removes the book from the list.
     */
    public void confirmDelete(final SavedBook book) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style
                .Theme_AppCompat_Light_Dialog_Alert);

        String message = getString(R.string.message_delete, book.title);
        builder.setMessage(message);

        builder.setPositiveButton(R.string.action_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The database and file deletions run on a background thread. The toast and the
                // list update below do not wait for them, so success is shown whatever the
                // deletions return.
                Thread deleteThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        AppUtils.deleteSavedBook(getActivity(), book.id);
                        if (book.filePath != null) {
                            // Paths are stored as URI strings, so Uri.parse(...).getPath() gives
                            // the file system path; a null path is skipped.
                            File bookFile = new File(Uri.parse(book.filePath).getPath());
                            bookFile.delete();
                        }
                        if (book.imagePath != null) {
                            File coverFile = new File(Uri.parse(book.imagePath).getPath());
                            coverFile.delete();
                        }
                    }
                });

                deleteThread.start();

                Toast.makeText(getActivity(), getString(R.string.message_delete_success), Toast.LENGTH_SHORT).show();

                // The book is removed from the list by equals, using the instance captured when
                // the dialog was built.
                books.remove(book);
                adapter.notifyDataSetChanged();
            }
        });

        builder.setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.create().show();
    }

    /**
     * This is a linear scan, so the deduplication in reloadBooks costs quadratic time in the
     * number of rows. Null ids match each other.
     */
    public boolean isBookAdded(String gutenbergId) {
        for (SavedBook savedBook : books) {
            if (TextUtils.equals(savedBook.bookId, gutenbergId)) {
                return true;
            }
        }

        return false;
    }

    public void openBook(int pos) {

        // pos must be a valid index into books, since it comes straight from the adapter's click.
        final SavedBook selectedBook = books.get(pos);
        if (selectedBook.filePath != null) {

            if (SortPreferences.isOpenBookFlagEnabled(getActivity())) {
                ((TorrirelApplication) getActivity().getApplication()).openBookFlag = true;
            }

            // Existence is checked through filePath, the same value passed to the reader.
            boolean canOpen = AppUtils.fileExists(selectedBook.filePath);

            if (canOpen) {
                // The date is set on the same object that is held in the list, so the last-read
                // re-sort in onResume sees it. The object is then saved off the UI thread.
                Thread updateReadDate = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        selectedBook.lastReadDate = new Date();
                        AppUtils.saveSavedBook(getActivity(), selectedBook);
                    }
                });

                updateReadDate.start();

                Intent intent = new Intent(getActivity(), FBReader.class);
                intent.setData(Uri.parse(selectedBook.filePath));
                intent.setAction(Intent.ACTION_VIEW);
                // The ReadProgressEvent handler below acts only on file type 1 and looks the book
                // up by the database id passed here.
                intent.putExtra("file_type", 1);
                intent.putExtra("book_db_id", selectedBook.id);
                startActivity(intent);

            } else {

                // book deleted from storage, reset paths and reload book list from db
                selectedBook.filePath = null;
                // This save runs on the UI thread. reloadBooks then re-queries, so the list shows
                // the cleared path.
                AppUtils.saveSavedBook(getContext(), selectedBook);

                BookDetailsFragment.launchBookDetails(selectedBook.bookId, getContext());
                Toast.makeText(getActivity(), getString(R.string.error_book_removed), Toast.LENGTH_LONG).show();
                reloadBooks();
            }

        } else {

            // A book without a file opens the details screen, identified by bookId.
            BookDetailsFragment.launchBookDetails(selectedBook.bookId, getContext());
        }
    }

    public void importLegacyBooks() {
        // Starts as true, so the asset copy does not run when external storage is not readable.
        boolean isDataInLegacyDir = true;

        // look for book folders of older app versions
        if (AppUtils.isExternalStorageReadable()) {
            // Only if none of these three folders exists does it check the public downloads
            // folder; finding any of them skips the copy.
            if (!new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                    + "Torrirel ebooks").exists()
                    && !new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                    + "torrirel/books").exists()
                    && !new File(Environment.DIRECTORY_DOWNLOADS + File.separator + "torrirel/books").exists()) {
                isDataInLegacyDir = false;
                try {
                    String downloadsDir = Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator + "torrirel/books";
                    isDataInLegacyDir = new File(downloadsDir).exists();
                } catch (NullPointerException e) {
                    // public downloads directory not available
                }
            }
        }

        // no legacy book folder found: start the asset copy task
        if (!isDataInLegacyDir && AppUtils.isExternalStorageMounted()) {
            // Set before execute, so onActivityCreated, which runs right after this call, skips
            // its immediate reload.
            importing = true;
            AssetBookCopyTask task = new AssetBookCopyTask(getActivity(), new AssetBookCopyTask
                    .AssetCopyListener() {
                @Override
                public void onCopyPreExecute() {
                }

                @Override
                public void onCopyPostExecute() {
                    importing = false;
                    reloadBooks();
                }
            });

            importTask = task.execute();
        }
    }

    public void migrateOldData() {
        final SharedPreferences prefs = getActivity().getSharedPreferences("migrateDataPrefs", Context
                .MODE_PRIVATE);
        // The default is true, so the scan runs on first use. The preference is set to false only
        // in onModeExit, once the scan has completed.
        boolean shouldMigrate = prefs.getBoolean("migrateOldBooksData", true);

        if (shouldMigrate) {

            migrating = true;
            LocalBookScanTask scanTask = new LocalBookScanTask(getActivity(), new ActionModeCallback() {
                @Override
                public void onModeEnter() {
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onModeExit() {
                    progressBar.setVisibility(View.GONE);
                    prefs.edit().putBoolean("migrateOldBooksData", false).apply();
                    reloadBooks();
                }
            });
            migrateTask = scanTask.execute();
        }
    }

    public void showSortDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.title_sort_by);

        // The stored ordinal is used as the preselected row. Each case below stores the ordinal of
        // the field it sorted by, so the same row is checked next time.
        int checkedItem = SortPreferences.getSortOrder(getActivity());

        builder.setSingleChoiceItems(R.array.menu_fragment_downloads_sort_by, checkedItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                switch (which) {

                    // This sorts the list in memory. reloadBooks, by contrast, gets its order from
                    // the database query using the stored field.
                    case 0:
                        // date
                        NativeAdLoader.sortWithoutAds(books, new SavedBookDownloadDateComparator());
                        adapter.notifyDataSetChanged();

                        SortPreferences.setSortOrder(getActivity(), SavedBookSortField.DOWNLOAD_DATE.ordinal());

                        dialog.dismiss();
                        break;

                    case 1:
                        // last read
                        NativeAdLoader.sortWithoutAds(books, new LastReadDateComparator());
                        adapter.notifyDataSetChanged();

                        SortPreferences.setSortOrder(getActivity(), SavedBookSortField.LAST_READ.ordinal());

                        dialog.dismiss();
                        break;

                    case 2:
                        // title
                        NativeAdLoader.sortWithoutAds(books, new LabelComparator());
                        adapter.notifyDataSetChanged();

                        SortPreferences.setSortOrder(getActivity(), SavedBookSortField.TITLE.ordinal());

                        dialog.dismiss();
                        break;

                    case 3:
                        // author
                        NativeAdLoader.sortWithoutAds(books, new SavedBookAuthorComparator());
                        adapter.notifyDataSetChanged();

                        SortPreferences.setSortOrder(getActivity(), SavedBookSortField.AUTHOR.ordinal());

                        dialog.dismiss();
                        break;
                }
            }
        });

        builder.create().show();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        if (viewId == R.id.button_goto_free_classics) {
            AppUtils.startActivityNewTask(getActivity(), FreeClassicsActivity.class);
        }
    }

    public void reloadBooks() {

        // getActivity is null when the fragment is detached, for example when a task callback
        // arrives late. In that case nothing is loaded.
        if (getActivity() != null) {

            books.clear();
            QueryBuilder<SavedBook> query = AppUtils.getSavedBookQuery(getActivity());

            int orderOption = SortPreferences.getSortOrder(getActivity());

            List<SavedBook> sortedList;

            // Both date fields are sorted newest first and the other fields A to Z. For example, a
            // stored LAST_READ ordinal calls orderDesc on the LAST_READ property.
            if (orderOption == SavedBookSortField.DOWNLOAD_DATE.ordinal() ||
                    orderOption == SavedBookSortField.LAST_READ.ordinal()) {

                query.orderDesc(SavedBookSortField.values()[orderOption].property);

                sortedList = query.list();

            } else {

                query.orderAsc(SavedBookSortField.values()[orderOption].property);

                sortedList = query.list();
            }

            // Whether the empty text shows is decided from the raw query result, before duplicates
            // are dropped.
            if (sortedList.size() == 0) {
                noBooksText.setVisibility(View.VISIBLE);
            } else {
                noBooksText.setVisibility(View.GONE);
            }

            for (SavedBook book : sortedList) {
                // Deduplicates by bookId. TextUtils.equals treats two nulls as equal, so only the
                // first book with a null id is kept.
                if (!isBookAdded(book.bookId)) {
                    books.add(book);
                }
            }

            // Called even when nothing changed, so the adapter always matches the freshly cleared
            // and refilled list.
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void onEventMainThread(StoragePermissionGrantedEvent event) {
        migrateOldData();
        importLegacyBooks();
    }

    @Subscribe
    public void onEventMainThread(ErrorEvent errorEvent) {
        reloadBooks();
    }

    @Subscribe
    public void onEventMainThread(ReadProgressEvent event) {
        // Other file types are ignored. The book is looked up by the event's id, its progress is
        // saved on the UI thread, and the list is redrawn.
        if (event.getFileType() == 1) {

            SavedBook book = AppUtils.loadSavedBook(getActivity(), event.getBookId());
            book.readProgress = event.getReadProgress();

            AppUtils.saveSavedBook(getActivity(), book);
            adapter.notifyDataSetChanged();
        }
    }
}
