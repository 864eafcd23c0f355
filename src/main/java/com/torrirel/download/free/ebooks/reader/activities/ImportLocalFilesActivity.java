/*
 * Lets the user browse folders and tick files, then imports the ticked files as LocalFile records.
 * FileChooserFragment screens fill R.id.container and report back through the
 * OnDirectorySelectedListener callbacks. The activity owns selectedFiles, and every change to it
 * refreshes the menu's import action and count through invalidateOptionsMenu and
 * onPrepareOptionsMenu. The import runs on a worker thread that reads book metadata, skips paths
 * already stored, schedules cover saving and inserts the new records in one transaction. It then
 * posts an ItemListEvent with them on the main thread and closes the screen.
 */
package com.torrirel.download.free.ebooks.reader.activities;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.ebooks.reader.data.db.LocalFile;
import app.db.AppUtils;
import app.ads.base.LocaleToolbarActivity;
import app.audio.events.ItemListEvent;
import app.audio.details.FileChooserFragment;
import app.download.util.CoverImageTask;

import androidx.fragment.app.FragmentTransaction;

import com.torrirel.download.free.ebooks.LocalFileDao;
import com.torrirel.download.free.ebooks.reader.TorrirelApplication;
import com.torrirel.download.free.ebooks.reader.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.geometerplus.android.fbreader.util.AndroidImageSynchronizer;
import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.book.BookUtil;
import org.geometerplus.fbreader.bookmodel.BookReadingException;
import org.geometerplus.fbreader.formats.PluginCollection;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.core.image.ZLImage;
import org.geometerplus.zlibrary.core.image.ZLImageProxy;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.greendao.query.CountQuery;
import org.greenrobot.greendao.query.QueryBuilder;

public class ImportLocalFilesActivity extends LocaleToolbarActivity implements FileChooserFragment.OnDirectorySelectedListener {

    /**
     * Computed once when the class loads: the public Downloads directory plus
     * readerapp/local_files/images. Each imported cover is named after its record's uniqueId plus
     * ".jpg" inside this folder.
     */
    public static final String IMAGE_DIR =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            + File.separator
            + "readerapp/local_files/images";
    /**
     * Holds the ticked files as file Uris from Uri.fromFile. getCheckedFiles returns this list
     * itself rather than a copy, and the import thread iterates over it.
     */
    public ArrayList<Uri> selectedFiles = new ArrayList<>();
    /**
     * True while at least one file is ticked; onPrepareOptionsMenu reads it to show or hide the
     * import action.
     */
    public boolean showImportAction;

    /**
     * Appends without checking whether the Uri is already in the list. onFileUnchecked removes one
     * equal Uri.
     */
    @Override
    public void onFileChecked(File file) {
        Uri fileUri = Uri.fromFile(file);
        selectedFiles.add(fileUri);
        updateSelectionCount(selectedFiles.size());
    }

    @Override
    public void onDirectoryOpened(String path) {
        // Replacing the chooser and pushing the transaction lets Back return to the folder shown
        // before.
        FragmentTransaction fTransaction = getSupportFragmentManager().beginTransaction();
        fTransaction.replace(R.id.container, FileChooserFragment.newInstance(path, false));
        // add the transaction to the back stack under the directory path
        fTransaction.addToBackStack(path);
        fTransaction.commit();
    }

    @Override
    public ArrayList<Uri> getCheckedFiles() {
        return selectedFiles;
    }

    @Override
    public void onFileUnchecked(File file) {
        Uri fileUri = Uri.fromFile(file);
        selectedFiles.remove(fileUri);
        updateSelectionCount(selectedFiles.size());
    }

    @Override
    public void onParentDirectoryOpened(String path) {
        // Going up to the parent folder is not pushed onto the back stack, unlike opening a
        // subfolder.
        FragmentTransaction fTransaction = getSupportFragmentManager().beginTransaction();
        fTransaction.replace(R.id.container, FileChooserFragment.newInstance(path, true), null);
        fTransaction.commit();
    }

    /**
     * invalidateOptionsMenu makes the framework call onPrepareOptionsMenu again. For example, 3
     * ticked files show the import action with the title "3", while 0 hides the action and blanks
     * the title.
     */
    public void updateSelectionCount(int count) {
        showImportAction = count != 0;
        invalidateOptionsMenu();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import_local_files);
        setupToolbar();
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        FragmentTransaction fTransaction = getSupportFragmentManager().beginTransaction();
        // The first chooser starts from an empty path and is not pushed, so Back from it leaves
        // the activity.
        fTransaction.replace(R.id.container, FileChooserFragment.newInstance("", true));
        fTransaction.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_import_local_files, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // Up closes the activity at once, whatever folder depth the back stack holds.
            case android.R.id.home:
                try {
                    finish();
                    return true;
                } catch (IllegalStateException e) {
                    return false;
                }
            case R.id.action_import:
                importSelectedFiles();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem importAction = menu.findItem(R.id.action_import);
        MenuItem selectedFilesCount = menu.findItem(R.id.action_files_selected);
        importAction.setVisible(showImportAction);
        selectedFilesCount.setTitle(selectedFiles.size() != 0 ? String.valueOf(selectedFiles.size()) : "");
        return true;
    }

    public void importSelectedFiles() {
        // The dialog cannot be cancelled. The import runs on a thread of its own while the dialog
        // shows; the main thread then dismisses it, unless the screen was destroyed meanwhile.
        final ProgressDialog importProgressDialog = ProgressDialog.show(this, "", getString(R.string.message_importing_files), true, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                QueryBuilder<LocalFile> localFilesQueryBuilder = ((TorrirelApplication) getApplicationContext()).getDaoSession().localFileDao.queryBuilder();
                // eq(null) leaves a parameter slot for PathUri. setParameter(0, …) fills that slot
                // for each file before counting.
                localFilesQueryBuilder.where(LocalFileDao.Properties.PathUri.eq(null));
                // count query on the stored local files, the path is set per file below
                CountQuery<LocalFile> allFilesQuery = localFilesQueryBuilder.buildCount();
                List<LocalFile> newFiles = new ArrayList<>();
                for (Uri uri : selectedFiles) {
                    ZLFile bookFile = ZLFile.createFileByPath(uri.getPath());
                    // The cover is read before the book is parsed, so it is available even when
                    // parsing falls back below.
                    ZLImage cover = BookUtil.getCover(bookFile);
                    try {
                        Book book;
                        try {
                            // A RuntimeException while parsing falls back to a Book with an empty
                            // title, which then takes the file-name title below. A
                            // BookReadingException instead skips the file entirely through the
                            // outer catch.
                            book = Book.createBook(bookFile, PluginCollection.Instance().getPlugin(bookFile));
                        } catch (RuntimeException e) {
                            book = new Book("", bookFile);
                        }
                        LocalFile localFile = new LocalFile();
                        localFile.lastReadDate = new Date(System.currentTimeMillis());
                        localFile.uniqueId = UUID.randomUUID().toString();
                        if (book.getTitle() != null && !book.getTitle().isEmpty()) {
                            localFile.title = book.getTitle();
                        } else if (bookFile != null) {
                            String fileName = bookFile.getShortName();
                            localFile.title = AppUtils.getSplitPart(fileName, "[.]", 0);
                        }
                        // Only the first author is stored. With no authors, "Unknown Author" is
                        // used.
                        if (book.authors() != null && book.authors().size() > 0) {
                            localFile.author = book.authors().get(0).DisplayName;
                        } else localFile.author = "Unknown Author";
                        localFile.pathUri = uri.toString();
                        localFile.fileName = uri.getLastPathSegment();
                        localFile.readProgress = 0;

                        String coverFileName = localFile.uniqueId + ".jpg";
                        // The image path is assigned to every record, whether or not a cover is
                        // later saved there.
                        localFile.imagePath = Uri.parse("file://" + IMAGE_DIR + File.separator + coverFileName).toString();

                        allFilesQuery.setParameter(0, localFile.pathUri);
                        // A count of 0 means no stored record has this path. Files already
                        // imported are neither added again nor have their cover loaded again. The
                        // check runs against the database only, so records gathered earlier in
                        // this loop are not counted.
                        if (allFilesQuery.count() == 0L) {
                            newFiles.add(localFile);
                            // Loading starts only when the cover is non-null and its ZLImageProxy
                            // id is non-null. CoverImageTask gets the same folder and file name
                            // that imagePath points to.
                            if (cover != null && ((ZLImageProxy) cover).getId() != null) {
                                new AndroidImageSynchronizer(ImportLocalFilesActivity.this).startImageLoading(
                                        (ZLImageProxy) cover,
                                        new CoverImageTask(cover, IMAGE_DIR, coverFileName));
                            }
                        }
                    } catch (BookReadingException ignored) {
                    }
                }
                LocalFileDao localFileDao = ((TorrirelApplication) getApplicationContext()).getDaoSession().localFileDao;
                // All new records are inserted in one transaction after the loop. An empty list
                // still leads to the success toast and the event.
                localFileDao.insertInTx(newFiles);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is dismissed only if the activity still exists. The toast,
                        // the event carrying only the newly inserted files, and finish() run
                        // either way.
                        if (!isDestroyed()) importProgressDialog.dismiss();
                        Toast.makeText(ImportLocalFilesActivity.this, getString(R.string.message_import_success), Toast.LENGTH_SHORT).show();
                        EventBus.getDefault().post(new ItemListEvent(newFiles));
                        finish();
                    }
                });
            }
        }).start();
    }
}
