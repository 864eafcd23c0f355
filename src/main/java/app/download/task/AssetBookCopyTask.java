/*
 * Copies the book files and cover images bundled in the app's assets into the app's external
 * downloads folder, then records each copied epub as a saved book. The listener is told before the
 * copy starts on the main thread and after it ends. The copy runs in doInBackground, and
 * registerBook is called once for each epub after its bytes are written. registerBook looks the id
 * up in the database and reads its title and author from titlesByBookId, which the constructor
 * fills.
 */
package app.download.task;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import com.ebooks.reader.data.db.SavedBook;
import app.db.AppUtils;

import com.torrirel.download.free.ebooks.SavedBookDao;

import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.HashMap;

@SuppressWarnings("WeakerAccess")
public class AssetBookCopyTask extends AsyncTask<Void, Void, Void> {

  /**
   * Ids of the bundled books. The constructor uses index 0 and index 1, so these must match the
   * ids that the names in assetPaths produce.
   */
  public String[] bookIds = new String[]{"1952", "1342"};
  /**
   * Each array holds a title then an author for one book. The constructor keys firstBookInfo to
   * "1952" and secondBookInfo to "1342".
   */
  public String[] firstBookInfo = new String[]{"The Yellow Wallpaper", "Charlotte Perkins Gilman"};
  public String[] secondBookInfo = new String[]{"Pride and Prejudice", "Jane Austen"};
  /**
   * Each asset is copied in this order. An epub goes to the books folder and any other suffix goes
   * to the images folder. The number before the extension becomes the book id.
   */
  public String[] assetPaths = new String[]{
      "ebooks/1342.epub",
      "ebooks/1342.jpg",
      "ebooks/1952.epub",
      "ebooks/1952.jpg"
  };
  public AssetCopyListener listener;
  public Context context;

  /**
   * Maps a book id to its title and author pair. Filled only in the constructor, and read by
   * registerBook.
   */
  public HashMap<String, String[]> titlesByBookId = new HashMap<>();

  public AssetBookCopyTask(Context context, AssetCopyListener listener) {
    this.context = context;
    this.listener = listener;
    titlesByBookId.put(bookIds[0], firstBookInfo);
    titlesByBookId.put(bookIds[1], secondBookInfo);
  }

  @Override public void onPreExecute() {
    super.onPreExecute();
    // Runs on the main thread before doInBackground starts.
    listener.onCopyPreExecute();
  }

  /**
   * Saves the copied epub as a SavedBook unless a saved book already has this id. Non-numeric ids are
   * skipped. A numeric id must be a key of titlesByBookId to supply the title and author.
   */
  public final void registerBook(File ebookFile, String bookId, String suffix) {
    // The query is built with a null placeholder and is reused. Parameter 0 is set to the real id
    // before the query runs.
    QueryBuilder<SavedBook> qb = AppUtils.getSavedBookQuery(context);
    qb.where(SavedBookDao.Properties.BookId.eq(null));
    Query<SavedBook> bookIdQuery = qb.build();
    String[] bookInfo = titlesByBookId.get(bookId);
    boolean isLong = false;
    try {
      Long.parseLong(bookId);
      isLong = true;
    } catch (Exception e) {
      // There was a problem parsing the book id into a long
    }

    if (isLong) {
      SavedBook myBook = null;
      try {
        bookIdQuery.setParameter(0, bookId);
        // greenDAO's unique() returns null when no row matches and throws DaoException when more
        // than one row matches.
        myBook = bookIdQuery.unique();
      } catch (DaoException e) {
        // Several saved books have this id, so it is saved already
        return;
      }

      if (myBook == null) {
        SavedBook book = new SavedBook();
        book.bookId = bookId;
        book.title = bookInfo[0];
        book.filePath = Uri.fromFile(ebookFile).toString();
        book.downloadDate = new Date();
        book.author = bookInfo[1];
        book.isSample = false;
        book.source = "Gutenberg";
        book.readProgress = 0;
        final String expr = "shelfapp/books";
        final String repl = "shelfapp/images";
        // The cover path follows the epub path. For example, .../books/1342.epub becomes
        // .../images/1342.jpg, which is where the matching jpg asset is copied. The image file is
        // not checked for.
        book.imagePath = Uri.fromFile(ebookFile).toString().replace(expr, repl).replace(suffix, ".jpg");

        final SavedBookDao bookDao = AppUtils.getSavedBookDao(context);
        bookDao.insertOrReplace(book);
      }
    }
  }

  @Override
  public Void doInBackground(Void... params) {
    // This is null when external storage is not available. In that case nothing is copied, but
    // onPostExecute still tells the listener.
    File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
    if (dir != null) {
      final AssetManager am = context.getAssets();
      for (String assetPath : assetPaths) {
        InputStream in = null;
        OutputStream out = null;
        try {
          in = am.open(assetPath);
          // Everything from the last dot on, so the suffix is ".epub" or ".jpg" for the assets
          // listed.
          String suffix = assetPath.substring(assetPath.lastIndexOf("."));
          // Keeps the leading slash, so "ebooks/1342.epub" gives "/1342.epub". Part 0 of the dot
          // split is then "/1342", and part 1 of the slash split is "1342".
          final String filename = assetPath.substring(assetPath.lastIndexOf("/"));
          final String secondFilePart = AppUtils.getSplitPart(filename, "[.]", 0);
          String bookId = AppUtils.getSplitPart(secondFilePart, "[/]", 1);
          String outputDirPath = "";
          if (suffix.equals(".epub")) {
            outputDirPath = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                .getAbsolutePath() + File.separator + "shelfapp/books";
          } else {
            outputDirPath = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                .getAbsolutePath() + File.separator + "shelfapp/images";
          }
          File outputDir = new File(outputDirPath);
          outputDir.mkdirs();
          // A child name with a leading slash is still resolved under outputDir by java.io.File.
          File outFile = new File(outputDir, filename);
          out = new FileOutputStream(outFile);
          byte[] buffer = new byte[1024];
          int read;
          // read returns -1 at the end of the stream. Only the bytes actually read are written on
          // each pass.
          while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
          }
          if (suffix.equals(".epub")) {
            // Registration happens only after the whole epub has been written. Images are copied
            // but never recorded.
            registerBook(outFile, bookId, suffix);
          }
        } catch (IOException e) {
          // There was a problem copying the asset to disk
        } finally {
          // Both streams are closed in finally, so they are closed even when the copy fails. A
          // failure skips only the current asset, and the loop continues.
          if (in != null) {
            try {
              in.close();
            } catch (IOException e) {
              // The stream couldn't be closed
            }
          }
          if (out != null) {
            try {
              out.close();
            } catch (IOException e) {
              // The stream couldn't be closed
            }
          }
        }
      }
    }
    return null;
  }

  @Override
  public void onPostExecute(Void aVoid) {
    super.onPostExecute(aVoid);
    // Called on the main thread whether or not any asset was copied.
    listener.onCopyPostExecute();
  }

	
	public interface AssetCopyListener {
		void onCopyPreExecute();

		void onCopyPostExecute();
	}
}
