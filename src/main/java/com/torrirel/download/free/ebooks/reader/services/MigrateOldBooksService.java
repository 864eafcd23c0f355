/*
 * Moves epub books saved by older releases into the saved-books database. onStartCommand gathers
 * .epub files from up to three legacy folders. MigrateBookTask then takes the first digit run in
 * each file name as a book id and fetches that book from the remote endpoint. It stores a
 * SavedBook when none exists with that id. A network failure stops the run and sets a flag in the
 * "migrateDataPrefs" preferences. The service stops itself when the task finishes, or at once if
 * no files were found.
 */
package com.torrirel.download.free.ebooks.reader.services;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.IBinder;

import com.ebooks.reader.data.db.SavedBook;
import com.torrirel.download.free.ebooks.SavedBookDao;
import com.torrirel.download.free.ebooks.reader.gson.Book;

import org.greenrobot.greendao.query.QueryBuilder;

import app.db.AppConfig;
import app.db.AppUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.http.GET;
import retrofit.http.Path;

public class MigrateOldBooksService extends Service {
	public MigrateOldBooksService() {
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		ArrayList<File> oldEpubFiles = new ArrayList<File>();

		//old v 2.8 folder
		File oldFolderV28 = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
				+ File.separator + "Torrirel ebooks");
		// A missing folder, or one that cannot be listed, adds no files.
		if(oldFolderV28.list() != null) {
			// The filter admits names ending in ".epub". Each folder's matches are appended to one
			// shared list.
			oldEpubFiles.addAll(Arrays.asList(oldFolderV28.listFiles(new EpubFileNameFilter())));
		}

		//old v 3.0 folder
		File newFolderV30 = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
				+ File.separator + "torrirel/books");
		if(newFolderV30.list() != null) {
			oldEpubFiles.addAll(Arrays.asList(newFolderV30.listFiles(new EpubFileNameFilter())));
		}

		//old v 3.1. folder
		File newFolderV31 = new File(
				Environment.getExternalStoragePublicDirectory(
						Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()
						+ File.separator + "torrirel/books");
		if(newFolderV31.list() != null) {
			oldEpubFiles.addAll(Arrays.asList(newFolderV31.listFiles(new EpubFileNameFilter())));
		}

		// With files found, stopping is left to the task's onPostExecute. With none, the service
		// stops here.
		if(oldEpubFiles.size() != 0) {
			// The array is wrapped in a File[][] so the varargs doInBackground receives it as
			// files[0].
			new MigrateBookTask().execute(new File[][]{oldEpubFiles.toArray(new File[oldEpubFiles.size()])});
		} else {
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Binding throws UnsupportedOperationException, so this service can be started but not bound.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		// TODO: Return the communication channel to the service.
		throw new UnsupportedOperationException("Not yet implemented");
	}


	/*
	Class that will migrate all the book information and insert into the database
	 */
	private class MigrateBookTask extends AsyncTask<File[], Void, Void> {


		@Override
		protected Void doInBackground(File[]... files) {

			File[] ePubFiles = files[0];    //this is an array of all the epub files

			RestAdapter restAdapter = new RestAdapter.Builder()
					.setEndpoint(AppConfig.legacyUrl())
					.build();
			// These methods return Book directly, so each call blocks this background thread and
			// reports errors by throwing RetrofitError.
			BookServiceSynchronous bookServiceSynchronous = restAdapter.create(BookServiceSynchronous.class);

			for(File file : ePubFiles) {
				Book book = null;
				// The first run of digits in the name becomes the id; "book_1342.epub" gives
				// "1342". Files without digits are skipped.
				Matcher matcher = Pattern.compile("\\d+").matcher(file.getName());
				if(matcher.find()) {
					String bookId = matcher.group();


					try {
						// Files under the downloads folder came from the newest layout and use
						// /books/{id}. The older folders use /books/old_book/{id}.
						if(file.getAbsolutePath().contains(Environment.DIRECTORY_DOWNLOADS)) {
							book = bookServiceSynchronous.getBook(bookId);
						} else {
							book = bookServiceSynchronous.getOldApiBook(bookId);
						}
					} catch(RetrofitError error) {
						// A network error sets the flag and ends the whole loop, and onPostExecute
						// still stops the service. Other error kinds leave book null, so that file
						// is skipped.
						if(error.getKind() == RetrofitError.Kind.NETWORK) {
							SharedPreferences prefs = getSharedPreferences("migrateDataPrefs", MODE_PRIVATE);
							prefs.edit().putBoolean("migrateOldBooksData", true).apply();
							return null;
						}
					}
					// The duplicate check uses the id parsed from the file name, while the new
					// record stores the id returned by the server.
					QueryBuilder qb = AppUtils.getSavedBookQuery(getApplicationContext());
					SavedBook existingBook =
							(SavedBook) qb.where(SavedBookDao.Properties.BookId.eq(bookId)).unique();

					if (existingBook == null) {
						if (book != null) {
							// An empty Gutenberg id, or 0, is treated as no usable book.
							if (!"0".equals(book.getGutenbergId())){
								SavedBook sb = new SavedBook();
								sb.setBookId(book.getGutenbergId());
								sb.setTitle(book.getTitle());
								sb.setFilePath(Uri.fromFile(file).toString());
								sb.setDownloadDate(new Date());
								// A null last-read date marks the book as not yet opened after
								// migration.
								sb.setLastReadDate(null);
								sb.setAuthor(book.getAuthor().getName());

								// "…/Torrirel ebooks/1342.epub" gives "…/Torrirel ebooks/1342.jpg",
								// and "…/torrirel/books/1342.epub" gives "…/torrirel/images/1342.jpg".
								if(sb.getFilePath().contains("Torrirel ebooks")) {
									sb.setImagePath(Uri.fromFile(file).toString().replace(".epub", ".jpg"));
								} else {
									sb.setImagePath(
											Uri.fromFile(file).toString()
													.replace("torrirel/books", "torrirel/images")
													.replace(".epub", ".jpg"));
								}

								AppUtils.saveSavedBook(getApplicationContext(), sb);
							}
						}
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			stopSelf();
		}
	}

	private class EpubFileNameFilter implements FilenameFilter {
		@Override
		public boolean accept(File file, String name) {
			// The suffix test is case-sensitive, so ".EPUB" files are not migrated.
			return name.endsWith(".epub");
		}
	}

	private interface BookServiceSynchronous {
		@GET("/books/{gutenbergId}")
		Book getBook(@Path("gutenbergId") String id);

		@GET("/books/old_book/{gutenbergId}")
		Book getOldApiBook(@Path("gutenbergId") String id);

	}
}
