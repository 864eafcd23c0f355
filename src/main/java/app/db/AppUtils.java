/*
 * Static helpers shared across the app, grouped by concern: file-name filters, storage and network
 * checks, string parsing, bitmap saving, view building, purchase signature checks, JSON
 * conversion, duration formatting and daily alarm setup. The database helpers all reach the same
 * greenDAO session through the application context cast to TorrirelApplication. Save methods
 * upsert with insertOrReplace, and find methods run a one-row query on a string id column and
 * return the first match or null. The class holds no mutable state, so calls need no particular
 * order beyond that session existing.
 */
package app.db;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.google.gson.stream.MalformedJsonException;
import com.google.gson.reflect.TypeToken;

import com.ebooks.reader.data.db.AudioBook;
import com.ebooks.reader.data.db.AudioTrack;
import com.ebooks.reader.data.db.LocalFile;
import com.ebooks.reader.data.db.SavedBook;
import app.db.billing.util.Base64;
import app.db.billing.util.Base64DecodingException;
import app.download.util.SortPreferences;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

import com.torrirel.download.free.ebooks.AudioBookDao;
import com.torrirel.download.free.ebooks.AudioTrackDao;
import com.torrirel.download.free.ebooks.SavedBookDao;
import com.torrirel.download.free.ebooks.reader.TorrirelApplication;
import com.torrirel.download.free.ebooks.reader.receivers.AlarmReceiver;
import com.torrirel.download.free.ebooks.reader.views.HorizontalFlowLayout;
import com.torrirel.download.free.ebooks.reader.R;
import com.torrirel.download.free.ebooks.reader.gson.AudioTrackGson;

import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Type;
import java.net.URI;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import retrofit2.Response;

/**
 * Static utility methods
 */
public class AppUtils {

    /**
     * Accepts names by suffix only; the directory argument is ignored.
     */
    public static class EpubMobiFilter implements FilenameFilter {
        @Override
        public boolean accept(File dir, String name) {
            // The match is case-sensitive, so "Book.EPUB" is rejected while "book.epub" is
            // accepted.
            return (name.endsWith(".epub") || name.endsWith(".mobi"));
        }
    }

    public static class Mp3Filter implements FilenameFilter {
        @Override
        public boolean accept(File dir, String name) {
            // Case-sensitive like the filter above, so "track.MP3" is rejected.
            return (name.endsWith(".mp3"));
        }
    }

    /**
     * True when the text parses as a signed 64-bit integer: "-42" passes, while "12.5", null and
     * values beyond the long range all fail.
     */
    public static boolean isNumeric(String number)
    {
        try {
            // Long.parseLong throws NumberFormatException for null, empty or overflowing input,
            // which the catch below turns into false.
            Long.parseLong(number);
            return true;
        } catch (Exception e) {}
        return false;
    }

    /**
     * Only the currently active network is checked; having none counts as unavailable.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Builds "<error body> Code:<status>", for example "Not found Code:404", and falls back to
     * "Code:404" when the error body cannot be read.
     */
    public static String getErrorMessage(Response response) {
        String errorMessage = null;
        try {
            errorMessage = response.errorBody().string() + " Code:" + String.valueOf(response.code());
        } catch (IOException e) {
            errorMessage = "Code:" + String.valueOf(response.code());
        }
        return errorMessage;
    }


    /**
     * Reads the first seven characters as on/off flags, with any character other than '0' counting
     * as on. For example, "1010100" gives true, false, true, false, true, false, false. Input
     * shorter than seven characters throws StringIndexOutOfBoundsException.
     */
    public static boolean [] parseDayFlags(String dayFlags) {
        boolean [] flags = new boolean[7];
        for (int i = 0; i < flags.length; i++) {
            flags[i] = !(String.valueOf(dayFlags.charAt(i)).equals("0"));
        }
        return flags;
    }

    /**
     * The delimiter is a regular expression. For example, "a,b,c" with "," and index 1 gives "b",
     * while index 5, null or an empty string gives "".
     */
    public static String getSplitPart(String split, String delim, int index) {
        String part = "";
        if (split != null && !split.isEmpty()) {
            String [] parts = split.split(delim);
            if (parts.length > index) {
                part = parts[index];
            }
        }
        return part;
    }


    /**
     * Read-only media also counts as readable, unlike isExternalStorageMounted.
     */
    public static boolean isExternalStorageReadable() {
        boolean readable = false;
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            readable = true;
        } else {
            readable = false;
        }
        return readable;
    }

    /**
     * Only fully mounted, writable media returns true.
     */
    public static boolean isExternalStorageMounted() {
        boolean mounted = false;
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mounted = true;
        } else {
            mounted = false;
        }
        return mounted;
    }

    public static boolean isSdkAtLeast(int level) {
        return Build.VERSION.SDK_INT >= level;
    }


    /**
     * Creates the named directory, with any missing parents, under the public Downloads folder.
     * Returns true if the directory now exists.
     */
    public static boolean createDownloadDir(String dirName) {
        boolean success = false;
        if (isExternalStorageMounted()) {
            try {
                success = false;
                File destinationDirectory = null;
                destinationDirectory = new File(
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).
                                getAbsolutePath() + File.separator + dirName);
                // mkdirs returns false when the directory already exists, so the exists check
                // keeps an existing directory a success.
                if (destinationDirectory.mkdirs() || destinationDirectory.exists()) {
                    success = true;
                }
            } catch (NullPointerException e) {
                // no public downloads directory available
            }
        }
        return success;
    }

    /**
     * Same as createDownloadDir, but without the NullPointerException guard around the public
     * directory lookup.
     */
    public static boolean createDownloadSubdir(String dirName) {
        boolean success = false;
        if (isExternalStorageMounted()) {
            success = false;
            String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                    .getAbsolutePath() + File.separator + dirName;
            File destinationDirectory = null;
            destinationDirectory = new File(path);
            if (destinationDirectory.mkdirs() || destinationDirectory.exists()) {
                success = true;
            }
        }
        return success;
    }


    /**
     * Expects a URI string such as a file: URI.
     */
    public static final boolean fileExists(String uri) {
        if (uri != null) {
            try {
                // URI.create rejects bad syntax, and the File constructor rejects non-file or
                // relative URIs; both throw IllegalArgumentException, so such input reports false.
                File file = new File(URI.create(uri));
                return file.exists();
            } catch (IllegalArgumentException e) {
                return false;
            }
        }
        return false;
    }

    
//this method saves the image as JPEG to wherever the given path is 
    public static boolean saveBitmap(String path, String filename, Bitmap bitmap) throws IOException{
        // The target directory and file are created first, so a new path works.
        File dir = new File(path);
        FileOutputStream fos = null;
        try {
        	dir.mkdirs();
            File file = new File(dir, filename);
            file.createNewFile();
            fos = new FileOutputStream(file);             
            // JPEG quality 90 on a 0–100 scale; the result of compress is what the caller gets.
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos)) {
            	return true;
            } else {
            	return false;
            }
        } catch (Exception e) {
        } finally {
            // The stream is flushed and closed whether or not compress succeeded, and an
            // IOException from flush or close propagates out of the method.
            if (fos != null) {
        	    fos.flush();
        	    fos.close();
            }
        }
        return false;
    }    



    /**
     * Scales by densityDpi / 160. For example, 10 dp at 480 dpi gives 30 px.
     */
    public static float dpToPx(int dp, Context context) {

        float density = context.getResources().getDisplayMetrics().densityDpi;
        return density / 160f * dp;
    }

    /**
     * Joins by plain string concatenation with the platform file separator, so the segment is not
     * encoded.
     */
    public static Uri appendPath(Uri uri, String segment) {
        return Uri.parse(uri.toString() + File.separator + segment);
    }
    

    /**
     * Reports the metrics of the activity window's default display.
     */
    public static DisplayMetrics getDisplayMetrics(Activity activity) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getMetrics(displaymetrics);
        return displaymetrics;
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Sets the last-listen time to now and saves it back; an unknown id changes nothing.
     */
    public static void markAudioBookAccessed(Context application, String audioBookId)
    {
        AudioBook audioBook = findAudioBook(application, audioBookId);
        if (audioBook != null)
        {
            audioBook.lastListenDate = new Date();
            saveAudioBook(application, audioBook);
        }
    }

    public static SavedBookDao getSavedBookDao(Context application)
    {
        // The application context must be an TorrirelApplication, or the cast throws
        // ClassCastException. The same holds for every DAO helper here.
        return ((TorrirelApplication)application.getApplicationContext()).getDaoSession().savedBookDao;
    }

    /**
     * Each call returns a fresh, untyped query builder over the saved-book table.
     */
    public static QueryBuilder getSavedBookQuery(Context context)
    {
        return ((TorrirelApplication)context.getApplicationContext()).getDaoSession().savedBookDao.queryBuilder();
    }

    /**
     * Splits each entry on " -- " and removes duplicates. Output order follows the HashSet, not
     * the input: ["a -- b", "b -- c"] yields a, b and c in hash order. A null or empty list gives
     * an empty list.
     */
    public static ArrayList<String> splitUnique(List<String> list)
    {
        Set<String> words = new HashSet<>();

        if (list != null && !list.isEmpty())
        {
            // Compiled once per call and reused for every entry.
            Pattern pattern = Pattern.compile(" -- ");
            for (String word : list)
            {
                words.addAll(Arrays.asList(pattern.split(word)));
            }

        }

        return new ArrayList<>(words);
    }

    /**
     * Adds one inflated view per entry from startIndex onward; a startIndex at or past the list
     * size adds nothing. The layout must contain a TextView with id R.id.text.
     */
    public static void addTextViews (View.OnClickListener listener, HorizontalFlowLayout layout,
                                int layoutId, List<String> list, int startIndex) {
        for (int i = startIndex; i < list.size(); ++i) {
            final LayoutInflater inflater = LayoutInflater.from(layout.getContext());
            // Inflated with no parent, then attached by addView below.
            final View view = inflater.inflate(layoutId, null, false);
            final String buttonText = list.get(i);
            TextView textView = (TextView) view.findViewById(R.id.text);
            // The tag keeps the full text, so the click listener sees the untruncated value even
            // when the label is shortened.
            textView.setTag(buttonText);
            textView.setOnClickListener(listener);
            // Labels over 20 characters show their first 20 characters plus "..".
            if (buttonText.length() > 20) {
                textView.setText(buttonText.substring(0, 20) + "..");
            } else {
                textView.setText(buttonText);
            }
            layout.addView(view);
        }



    }

    /**
     * Verifies that the signature was made over signedData with the private half of the given RSA
     * key. Empty input returns false. A malformed key throws IllegalArgumentException instead of
     * returning false, and a missing RSA provider throws RuntimeException.
     */
    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) ||
                TextUtils.isEmpty(signature)) {
            Log.e(TAG, "Purchase verification failed: missing data.");
            return false;
        }

        PublicKey key = null;
        try {
            byte[] decodedKey = Base64.decode(base64PublicKey);
            // The decoded bytes are read as an X.509 SubjectPublicKeyInfo structure.
            key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            Log.e(TAG, "Invalid key specification.");
            throw new IllegalArgumentException(e);
        } catch (Base64DecodingException e) {
            Log.e(TAG, "Base64 decoding failed.");
            throw new IllegalArgumentException(e);
        }

        try {
            // Uses SHA1withRSA from SIGNATURE_ALGORITHM.
            Signature sig = Signature.getInstance(SIGNATURE_ALGORITHM);
            sig.initVerify(key);
            // The data bytes come from String.getBytes with the platform default charset.
            sig.update(signedData.getBytes());
            // The signature is itself Base64 text and is decoded before checking. Any failure in
            // this block is logged and ends in false at the bottom.
            if (!sig.verify(Base64.decode(signature))) {
                Log.e(TAG, "Signature verification failed.");
                return false;
            }
            return true;
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "NoSuchAlgorithmException.");
        } catch (InvalidKeyException e) {
            Log.e(TAG, "Invalid key specification.");
        } catch (SignatureException e) {
            Log.e(TAG, "Signature exception.");
        } catch (Base64DecodingException e) {
            Log.e(TAG, "Base64 decoding failed.");
        }
        return false;
    }

    /**
     * insertOrReplace upserts by primary key, so saving an entity twice replaces the row. The
     * other save methods below behave the same way.
     */
    public static void saveAudioTrack(Context context, AudioTrack audioTrack)
    {
        AbstractDao dao = ((TorrirelApplication)context.getApplicationContext()).getDaoSession().audioTrackDao;
        dao.insertOrReplace(audioTrack);
    }

    public static void saveLocalFile(Context context, LocalFile localFile)
    {
        AbstractDao dao = ((TorrirelApplication)context.getApplicationContext()).getDaoSession().localFileDao;
        dao.insertOrReplace(localFile);
    }

    public static void saveAudioBook(Context context, AudioBook audioBook)
    {
        AbstractDao dao = ((TorrirelApplication)context.getApplicationContext()).getDaoSession().audioBookDao;
        dao.insertOrReplace(audioBook);

    }

    public static void saveSavedBook(Context context, SavedBook book)
    {
        AbstractDao dao = ((TorrirelApplication)context.getApplicationContext()).getDaoSession().savedBookDao;
        dao.insertOrReplace(book);
    }

    /**
     * Only FLAG_ACTIVITY_REORDER_TO_FRONT is added. If an instance of the activity is already in
     * the task, it is brought forward rather than created again.
     */
    public static void startActivityNewTask(Context context, Class<?> activity)
    {
        final Intent intent = new Intent(context, activity);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }

    /**
     * greenDAO's load returns null when no row has this key.
     */
    public static SavedBook loadSavedBook(Context context, long id)
    {
        return ((TorrirelApplication)context.getApplicationContext()).getDaoSession().savedBookDao.load(id);
    }

    public static LocalFile loadLocalFile(Context context, long id)
    {
        return ((TorrirelApplication)context.getApplicationContext()).getDaoSession().localFileDao.load(id);
    }

    /**
     * Deleting a key that does not exist leaves the table unchanged.
     */
    public static void deleteSavedBook(Context context, long id)
    {
        ((TorrirelApplication) context.getApplicationContext()).getDaoSession().savedBookDao.deleteByKey(id);
    }

    public static void deleteLocalFile(Context context, long id)
    {

        ((TorrirelApplication)context.getApplicationContext()).getDaoSession().localFileDao.deleteByKey(id);
    }

    public static void deleteAudioTrack(Context context, long id)
    {
        ((TorrirelApplication)context.getApplicationContext()).getDaoSession().audioTrackDao.deleteByKey(id);
    }



    /**
     * Finds a track by its track id, not by primary key, and returns null when none matches.
     */
    public static AudioTrack findAudioTrack(Context context, String trackId)
    {
        QueryBuilder<AudioTrack> qb = ((TorrirelApplication) context.getApplicationContext()).getDaoSession().audioTrackDao.queryBuilder();

        // The empty array fills the varargs parameter for extra conditions.
        qb.where(AudioTrackDao.Properties.TrackId.eq(trackId), new WhereCondition[0]);
        // Only the first matching row is fetched, so duplicate ids resolve to whichever row the
        // database returns first.
        qb.limit(1);


        List<AudioTrack> books = qb.list();
        if (books != null && books.size() > 0) {
            return books.get(0);
        }
        else
        {
            return null;
        }
    }

    /**
     * Same one-row lookup as findAudioTrack, keyed on the book id column.
     */
    public static  SavedBook findSavedBook(Context context, String id)
    {
        QueryBuilder<SavedBook> qb = ((TorrirelApplication)context.getApplicationContext()).getDaoSession().savedBookDao.queryBuilder();
        qb.where(SavedBookDao.Properties.BookId.eq(id), new WhereCondition[0]);
        qb.limit(1);

        List<SavedBook> books = qb.list();
        if (books != null && books.size() > 0) {
            return books.get(0);
        }
        else
        {
            return null;
        }

    }

    /**
     * Same lookup keyed on the audio book id; an empty result gives null.
     */
    public static AudioBook findAudioBook(Context context, String audioBookId) throws IndexOutOfBoundsException
    {
        QueryBuilder<AudioBook> qb = ((TorrirelApplication)context.getApplicationContext()).getDaoSession().audioBookDao.queryBuilder();
        qb.where(AudioBookDao.Properties.AudioBookId.eq(audioBookId), new WhereCondition[0]);
        qb.limit(1);


        List<AudioBook> books = qb.list();
        if (books != null && books.size() > 0) {
            return books.get(0);
        }
        else
        {
            return null;
        }
    }


    /**
     * Serializes with a default Gson using the explicit type, which keeps generic type arguments
     * that getClass would lose.
     */
    public static <T> String toJson(T src, Type typeOfSrc) {
        Gson gson = new Gson();
        StringWriter writer = new StringWriter();
        try {
            JsonWriter jsonWriter = gson.newJsonWriter(writer);
            // A StringWriter does not fail on write, but JsonWriter still declares IOException, so
            // it is wrapped as Gson's unchecked JsonIOException.
            gson.toJson(src, typeOfSrc, jsonWriter);
        } catch (IOException e) {
            throw new JsonIOException(e);
        }
        return writer.toString();
    }

    /**
     * Parses leniently and returns null for null or empty input. Leftover text after the value
     * throws. The unchecked cast means a wrong type shows up only where the result is used.
     */
    public static<T> T fromJson(String jsonEscaped, Type type) {
        T result = null;
        Gson gson = new Gson();
        if (jsonEscaped != null) {
            JsonReader jsonReader = gson.newJsonReader(new StringReader(jsonEscaped));
            boolean oldLenient = jsonReader.isLenient();
            // Lenient mode accepts loose JSON such as unquoted names; the previous setting is
            // restored in finally.
            jsonReader.setLenient(true);
            boolean fullJsonConsumed = false;
            try {
                // Peeking first tells an empty document apart from a truncated one: an
                // EOFException here leaves fullJsonConsumed false, so "" yields null.
                jsonReader.peek();
                fullJsonConsumed = true;
                result = (T) gson.getAdapter(TypeToken.get(type)).read(jsonReader);

            } catch (EOFException e) {
                // an empty document yields null
                if (fullJsonConsumed) {
                    // An EOFException after the first token means the input ended mid-value.
                    throw new JsonSyntaxException(e);
                }
            } catch (IllegalStateException e) {
                throw new JsonSyntaxException(e);
            } catch (IOException e) {
                throw new JsonSyntaxException(e);
            } finally {
                jsonReader.setLenient(oldLenient);
            }
            // Only a non-null result is checked for leftover input. The peek must reach
            // END_DOCUMENT, otherwise JsonIOException is thrown, and malformed trailing text
            // becomes JsonSyntaxException.
            if (result != null) {
                try {
                    if (jsonReader.peek() != JsonToken.END_DOCUMENT) {
                        throw new JsonIOException("JSON document was not fully consumed.");
                    }
                } catch (MalformedJsonException e) {
                    throw new JsonSyntaxException(e);
                } catch (IOException e) {
                    throw new JsonIOException(e);
                }
            }
        }
        return result;
    }

    /**
     * Opens this app's store page, first through the market: scheme.
     */
    public static void openPlayStore(Context context)
    {
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

        try
        {
            context.startActivity(goToMarket);
        }
        catch (ActivityNotFoundException e)
        {
            // Used when no activity handles market: links; it opens the same page in a browser.
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
        }
    }

    public static int getActionBarSize(Context context)
    {
        // Calculate ActionBar height
        TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(
                new int[] { R.attr.actionBarSize }
        );
        // Falls back to 0 when the theme lacks the attribute. The cast drops the fractional
        // pixels.
        int actionBarSize = (int) styledAttributes.getDimension(0, 0);
        // recycle returns the TypedArray to the framework pool, so it must follow the last read.
        styledAttributes.recycle();

        return actionBarSize;
    }

    /**
     * Formats as [h:]m:ss, with hours shown only when nonzero and minutes not padded. For example,
     * 65,000 ms gives "1:05" and 3,725,000 ms gives "1:2:05".
     */
    public static String formatDuration(long millis) {
        long hourMillis = 3600000L;
        long minuteMillis = 60000L;
        long secondMillis = 1000L;
        String hours = "", mins = "", secs = "";

        hours = (int) (millis / hourMillis) > 0 ? (int) (millis / hourMillis) + ":" : "";
        mins = (int) ((millis % hourMillis) / minuteMillis) + "";
        // Seconds under 10 get a leading zero: 5 s becomes "05".
        secs = (int) (((millis % hourMillis) % minuteMillis) / secondMillis) < 10 ? "0"
                + (int) (((millis % hourMillis) % minuteMillis) / secondMillis) :

                "" + (int) (((millis % hourMillis) % minuteMillis) / secondMillis);

        return hours + mins + ":" + secs;
    }

    /**
     * Schedules AlarmReceiver to fire once a day at the hour and minute stored in SortPreferences.
     */
    public static void scheduleDailyAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        int alarmHour = SortPreferences.getAlarmHour(context);
        int alarmMinute = SortPreferences.getAlarmMinute(context);
        Intent intent = new Intent(context, AlarmReceiver.class);
        // Request code 0 and the same intent make this the same PendingIntent on every call, so
        // scheduling again replaces the earlier alarm instead of adding another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        // Set the alarm to start at the configured time of day
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Only hour and minute are set; seconds and milliseconds stay as read from the current
        // time.
        calendar.set(Calendar.HOUR_OF_DAY, alarmHour);
        calendar.set(Calendar.MINUTE, alarmMinute);

        // If today's time has passed, the first run moves to tomorrow. Called at 14:30 for a 09:00
        // alarm, it first fires at 09:00 the next day and then daily.
        if(calendar.getTimeInMillis() < System.currentTimeMillis()) {
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis()
                            + TimeUnit.DAYS.toMillis(1), AlarmManager.INTERVAL_DAY,
                    pendingIntent);
        } else {
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis()
                    , AlarmManager.INTERVAL_DAY,
                    pendingIntent);
        }


    }


    /**
     * Log tag used by verifyPurchase.
     */
    private static final String TAG = "IABUtil/Security";
    /**
     * Signature scheme verifyPurchase requests from java.security.Signature.
     */
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    /**
     * The list index of the section with this section number, or -1 when there is none.
     */
    public static int indexOfSection(List<AudioTrackGson> sections, int sectionNumber) {
        // Linear scan that returns the first match, so duplicate section numbers resolve to the
        // lowest index.
        for (int i = 0; i < sections.size(); i++) {
            if (sections.get(i).getSectionNumber() == sectionNumber) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Tells the user that the saved book with this book id has finished downloading.
     */
    public static void onBookDownloaded(Context context, String bookId) {
        SavedBook book = AppUtils.findSavedBook(context, bookId);
        // Nothing is shown when no saved book has this id.
        if (book != null) {
            Toast.makeText(context, context.getString(R.string.message_download_complete, book.getTitle()),
                    Toast.LENGTH_SHORT).show();
        }
    }
}
