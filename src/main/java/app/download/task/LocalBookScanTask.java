/*
 * Scans four folders on external storage for ebook files and adds any numeric-id book that is not
 * yet in the database as a saved book. Each file is opened with the reader's format plugins to
 * read its title and authors. The id, sample flag and source label come from the file name. The
 * cover path is derived from the folder the file was found in. New records are gathered in a list
 * and written in one transaction, after which the listener is told on the main thread.
 */
package app.download.task;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import com.ebooks.reader.data.db.SavedBook;
import app.db.AppUtils;
import app.model.contracts.ActionModeCallback;

import com.torrirel.download.free.ebooks.SavedBookDao;

import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.geometerplus.fbreader.book.Author;
import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.bookmodel.BookReadingException;
import org.geometerplus.fbreader.formats.PluginCollection;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;

public class LocalBookScanTask extends AsyncTask<Void, Void, Boolean> {


  public Context context;
  public ActionModeCallback listener;

  public LocalBookScanTask(Context context, ActionModeCallback listener) {
    this.context = context;
    this.listener = listener;
  }

  @Override public void onPreExecute() {
    super.onPreExecute();
    // Runs on the main thread before the scan starts.
    listener.onModeEnter();
  }

  @Override
  public Boolean doInBackground(Void... params) {
    ArrayList<File> scanFiles = new ArrayList<>();
    // Two folders sit under the external storage root, and two sit under the public Downloads
    // directory.
    final String sdCardRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
    final String localEbooksPath = sdCardRoot + File.separator + "Shelfapp books";
    final File localEbooksDir = new File(localEbooksPath);
    if (localEbooksDir.exists()) {
      // A folder is added only if it exists. Files are appended in folder order, and within a
      // folder only the files that EpubMobiFilter accepts.
      scanFiles.addAll(Arrays.asList(localEbooksDir.listFiles(new AppUtils.EpubMobiFilter())));
    }
    final String torrirelBooksPath = sdCardRoot + File.separator + "shelfapp/books";
    final File torrirelBooksDir = new File(torrirelBooksPath);
    if (torrirelBooksDir.exists()) {
      scanFiles.addAll(Arrays.asList(torrirelBooksDir.listFiles(new AppUtils.EpubMobiFilter())));
    }
    final StringBuilder downloadsDir = new StringBuilder();
    downloadsDir.append(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
    final String downloadBooksPath = downloadsDir.append(File.separator).append("shelfapp/books").toString();
    final File downloadBooksDir = new File(downloadBooksPath);
    if (downloadBooksDir.exists()) {
      scanFiles.addAll(Arrays.asList(downloadBooksDir.listFiles(new AppUtils.EpubMobiFilter())));
    }
    final StringBuilder opdsDownloadsDir = new StringBuilder();
    opdsDownloadsDir.append(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
    final String opdsBooksPath = opdsDownloadsDir.append(File.separator).append("shelfapp/opds/books").toString();
    final File opdsDownloadBooksDir = new File(opdsBooksPath);
    if (opdsDownloadBooksDir.exists()) {
      scanFiles.addAll(Arrays.asList(opdsDownloadBooksDir.listFiles(new AppUtils.EpubMobiFilter())));
    }

    // Holds new records only. Nothing is written to the database until every file has been
    // checked.
    List<SavedBook> books = new ArrayList<>();
    for (File epubFile : scanFiles) {
      // A path that gives no ZLFile is skipped.
      ZLFile file = ZLFile.createFileByPath(epubFile.getPath());
      if (file != null) {
        try {
          // A BookReadingException while the file is read is caught below, and the file is
          // skipped.
          Book book = Book.createBook(file, PluginCollection.Instance().getPlugin(file));
          String bookId = null;
          boolean isSample = false;
          String source = null;
          // A name with an underscore uses the text before it as the id. For example,
          // "123_sample.epub" gives id "123", marks the book as a sample and uses the first source
          // label. Otherwise "123.epub" gives "123" with the second label.
          if (epubFile.getName().contains("_")) {
            bookId = AppUtils.getSplitPart(epubFile.getName(), "[_]", 0);
            if (epubFile.getName().contains("sample")) {
              isSample = true;
            }
            source = "Smashwords";
          } else if (epubFile.getName().contains(".")) {
            bookId = AppUtils.getSplitPart(epubFile.getName(), "[.]", 0);
            source = "Gutenberg";
          } else {
            // A name with neither an underscore nor a dot gives no id and is skipped.
            continue;
          }

          // The same placeholder query as in the asset copy task, rebuilt for each file. Parameter
          // 0 is set to the id before it runs.
          QueryBuilder<SavedBook> qb = AppUtils.getSavedBookQuery(context);
          qb.where(SavedBookDao.Properties.BookId.eq(null));
          Query<SavedBook> bookIdQuery = qb.build();
          // Ids that are not numeric are never saved.
          if (AppUtils.isNumeric(bookId)) {
            SavedBook myBook = null;
            try {
              bookIdQuery.setParameter(0, bookId);
              // greenDAO's unique() returns null when no row matches.
              myBook = bookIdQuery.unique();
            } catch (DaoException e) {
              // Several saved books have this id, so it is saved already
              continue;
            }
            if (myBook == null) {
              SavedBook newBook = new SavedBook();
              newBook.bookId = bookId;
              newBook.title = book.getTitle();
              newBook.filePath = Uri.fromFile(epubFile).toString();
              newBook.downloadDate = new Date();
              // Only the first author is kept. An empty or null list falls back to "Unknown
              // Author".
              if (book.authors() != null && book.authors().size() > 0) {
                newBook.author = book.authors().get(0).DisplayName;
              } else {
                newBook.author = "Unknown Author";

              }
              newBook.isSample = isSample;
              newBook.source = source;
              newBook.readProgress = 0;
              if (epubFile.getName().contains(".")) {
                // Everything from the last dot on, for example ".epub" or ".mobi".
                final String suffix = epubFile.getName().substring(epubFile.getName().lastIndexOf("."));
                // Books in the user folder at the storage root expect their cover beside the file.
                // Books in the opds and standard folders expect it in the matching images folder,
                // for example .../books/123.epub becomes .../images/123.jpg.
                if (newBook.filePath.contains("Shelfapp books")) {
                  newBook.imagePath = Uri.fromFile(epubFile).toString().replace(suffix,
                      ".jpg");
                } else if (newBook.filePath.contains("shelfapp/opds/books")) {
                  final String expr = "shelfapp/opds/books";
                  final String repl = "shelfapp/opds/images";
                  newBook.imagePath = Uri.fromFile(epubFile).toString().replace(expr, repl).replace(
                      suffix, ".jpg");
                } else {
                  final String expr = "shelfapp/books";
                  final String repl = "shelfapp/images";
                  newBook.imagePath = Uri.fromFile(epubFile).toString().replace(expr, repl).replace(suffix, ".jpg");
                }
              }
              // Only books that reach this line are written, in one insertOrReplaceInTx call after
              // the loop.
              books.add(newBook);
            }
          }
        } catch (BookReadingException e) {
          // There was a problem reading the book
        }
      }
    }
    final SavedBookDao bookDao = AppUtils.getSavedBookDao(context);
    bookDao.insertOrReplaceInTx(books);
    // The shown code returns only true.
    return true;
  }

  @Override public void onPostExecute(Boolean aBoolean) {
    super.onPostExecute(aBoolean);
    // The listener leaves its mode only when the scan reported true.
    if (aBoolean) {
      listener.onModeExit();
    }
  }
}
