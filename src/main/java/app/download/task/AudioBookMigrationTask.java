/*
 * Rebuilds audio book records from mp3 files already sitting in the public downloads audio folder.
 * Each file name gives a book id and a track number. The book's data comes from the database if it
 * is stored there, and from the backend otherwise. The track at that number is then marked as
 * downloaded with the file's path and saved together with the book. A failure with one file clears
 * migrationSucceeded and moves on. The result decides whether onPostExecute turns off the
 * migration flag in shared preferences.
 */
package app.download.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import com.ebooks.reader.data.db.AudioBook;
import com.ebooks.reader.data.db.AudioTrack;
import app.db.AppConfig;
import app.db.AppUtils;
import app.network.BackendClient;
import app.model.contracts.ActionModeCallback;
import app.download.util.AudioTrackTitleComparator;
import app.download.util.FileUtils;

import com.torrirel.download.free.ebooks.reader.gson.AudioBookGson;
import com.torrirel.download.free.ebooks.reader.gson.AudioTrackGson;
import com.torrirel.download.free.ebooks.reader.web.BackendService;

import okhttp3.OkHttpClient;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AudioBookMigrationTask extends AsyncTask<Void, Void, Boolean> {

  public ActionModeCallback listener;
  public Context context;
  /**
   * Starts true and is only ever cleared. A single failed file makes the whole run report failure.
   */
  public boolean migrationSucceeded = true;

  public AudioBookMigrationTask(Context context, ActionModeCallback listener) {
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

    ArrayList<File> audioFiles = new ArrayList<>();
    StringBuilder rootDir = new StringBuilder();
    rootDir.append(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
    // This is the public Downloads directory, not the app's private folder.
    final String audioBooksPath = rootDir.append(File.separator).append("shelfapp/audio_books").toString();
    File audioBooksDir = new File(audioBooksPath);
    if (audioBooksDir.exists()) {
      audioFiles.addAll(Arrays.asList(audioBooksDir.listFiles(new AppUtils.Mp3Filter())));
    }
    for (File audioFile : audioFiles) {
      String filename = FileUtils.getBaseName(audioFile.getName());
      // With a base name such as 42_3, part 0 is used as the book id and part 1 as the track
      // number.
      String bookId = AppUtils.getSplitPart(filename, "[_]", 0);
      String trackNumberStr = AppUtils.getSplitPart(filename, "[_]", 1);
      if (bookId != null && !bookId.isEmpty()) {
        AudioBookGson book = null;
        AudioBook audioBook = null;
        try {
          // An IndexOutOfBoundsException from the lookup is treated the same as the book not being
          // found.
          audioBook = AppUtils.findAudioBook(context, bookId);
        } catch (IndexOutOfBoundsException e) {
          // There was a problem finding the audio book
        }
        if (audioBook == null) {
          try {
            OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
            // register the API request interceptor
            httpClient.addInterceptor(new BackendClient.ApiConfig(context, true, true));
            OkHttpClient client = httpClient.build();
            Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
            Retrofit retrofit = retrofitBuilder.baseUrl(AppConfig.BACKEND_URL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
            BackendService backendService = retrofit.create(BackendService.class);
            // execute() is a blocking call, which is acceptable here because doInBackground runs
            // off the main thread. Retrofit's body() is null for an unsuccessful response.
            retrofit2.Response<AudioBookGson> bookResponse = backendService.getAudioBook(bookId).execute();
            book = bookResponse.body();
            if (book == null) {
              migrationSucceeded = false;
              continue;
            }
            audioBook = new AudioBook();
            audioBook.audioBookId = bookId;
            audioBook.title = book.getTitle();
            audioBook.author = book.getAuthor().getName();
            audioBook.downloadDate = new Date();
            audioBook.bookType = 1;
            final StringBuilder imagesDir = new StringBuilder();
            imagesDir.append(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
            imagesDir.append(File.separator).append("shelfapp/audio_book_images");
            // The cover path is built from the book id alone. The image file is not checked for.
            final String path = imagesDir.append(File.separator).append(bookId).append(".jpg").toString();
            audioBook.imagePath = Uri.fromFile(new File(path)).toString();
          } catch (IOException e) {
            // A network or parse failure marks the run as failed and skips only this file.
            migrationSucceeded = false;
            continue;
          }
        } else {
          String bookJson = audioBook.bookJson;
          if (bookJson != null && !bookJson.isEmpty()) {
            book = AppUtils.fromJson(bookJson, AudioBookGson.class);
          }
          // Without the stored data the sections are unknown, so this file is skipped like one
          // the backend has no body for.
          if (book == null) {
            migrationSucceeded = false;
            continue;
          }
        }
        // Tracks are numbered in the sorted order, so the number in the file name indexes the
        // sections as this comparator orders them.
        Collections.sort(book.getSections(), new AudioTrackTitleComparator());
        int index = -1;
        try {
          // Integer.valueOf throws NumberFormatException for null or non-numeric text, so the
          // index stays at -1.
          index = Integer.valueOf(trackNumberStr);
        } catch (NumberFormatException e) {
          // There was a problem parsing the track number into an int
        }
        // When the index is invalid, nothing is saved. A book record that was just built from the
        // backend is then never stored.
        if (index > -1) {
          try {
            AudioTrackGson track = book.getSections().get(index);
            track.setIsDownloaded(AudioTrackGson.DownloadStatus.COMPLETED.ordinal());
            track.setDownloadDate(new Date());
            track.setTrackPath(Uri.fromFile(audioFile).toString());
            // The book is serialised again so the downloaded state of this track is kept. A later
            // file of the same book only sees earlier marks through this saved JSON.
            String bookJson = AppUtils.toJson(book, AudioBookGson.class);
            audioBook.bookJson = bookJson;
            AudioTrack trackVm = new AudioTrack();
            trackVm.audioBookId = bookId;
            // For example, book 42 with index 3 gives the track id "42_3".
            trackVm.trackId = bookId + "_" + index;
            AppUtils.saveAudioTrack(context, trackVm);
            AppUtils.saveAudioBook(context, audioBook);
          } catch (IndexOutOfBoundsException e) {
            // The track number is outside the book's sections
          }
        }
      }
    }
    // Returns the field's value, which is false if any file failed.
    return migrationSucceeded;
  }

  @Override public void onPostExecute(Boolean succeeded) {
    super.onPostExecute(succeeded);
    // Turns the migration flag off only after a fully successful run. Otherwise the flag is left
    // as it is.
    if (succeeded) {
      SharedPreferences prefs = context.getSharedPreferences("migrateDataPrefs",
          Context.MODE_PRIVATE);

      prefs.edit().putBoolean("migrateAudioBooks", false).apply();
    }
    // Called on the main thread whatever the result.
    listener.onModeExit();
  }

}
