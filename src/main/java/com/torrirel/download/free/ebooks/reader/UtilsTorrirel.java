package com.torrirel.download.free.ebooks.reader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.ebooks.reader.data.db.Book2;
import com.torrirel.download.free.ebooks.reader.gson.AudioTrackGson;

import java.util.List;

import app.db.AppUtils;
import signin.GplusSignIn;

/**
 * Helpers of the older drawer screen and its download receiver: the signed-in user, the backend
 * user id saved once per install, feedback mail.
 */
public class UtilsTorrirel {

    private static final String USER_PREFS = "userDataPrefs";
    private static final String USER_ID = "backend_user_id";

    public static boolean isUserIdSaved(Context context) {
        return context.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE).contains(USER_ID);
    }

    public static void saveUserId(Context context, String id) {
        context.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE).edit().putString(USER_ID, id).apply();
    }

    public static boolean isConnectedToInternet(Context context) {
        return AppUtils.isNetworkAvailable(context);
    }

    public static String getUserGplusDisplayName(Context context) {
        return GplusSignIn.displayName;
    }

    public static String getUserGplusProfileImageUrl(Context context) {
        return GplusSignIn.profileImageUrl;
    }

    public static String getUserGplusId(Context context) {
        return GplusSignIn.id;
    }

    public static String getUserGplusGender(Context context) {
        return GplusSignIn.gender;
    }

    public static String getUserGplusEmail(Context context) {
        return GplusSignIn.email;
    }

    /**
     * Opens a mail app with a message to the given address.
     */
    public static void sendFeedbackEmail(Activity activity, String address) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", address, null));
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        activity.startActivity(Intent.createChooser(intent, "Send email"));
    }

    /**
     * The list index of the section with this section number, or -1 when there is none.
     */
    public static int indexOfSection(List<AudioTrackGson> sections, int sectionNumber) {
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
        Book2 book = AppUtils.findSavedBook(context, bookId);
        if (book != null) {
            Toast.makeText(context, context.getString(R.string.message_download_complete, book.getTitle()),
                    Toast.LENGTH_SHORT).show();
        }
    }
}
