/*
 * Reads and writes a few per-user values. The backend user id lives in the private "userDataPrefs"
 * preferences under one key. isUserIdSaved only checks that the key exists, so once saveUserId has
 * stored any value it returns true. The profile getters return GplusSignIn's static fields as they
 * stand at call time.
 */
package com.torrirel.download.free.ebooks.reader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;


import signin.GplusSignIn;

/**
 * Helpers of the older drawer screen: the signed-in user, the backend user id saved once per
 * install, feedback mail.
 */
public class UtilsTorrirel {

    private static final String USER_PREFS = "userDataPrefs";
    private static final String USER_ID = "backend_user_id";

    public static boolean isUserIdSaved(Context context) {
        return context.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE).contains(USER_ID);
    }

    public static void saveUserId(Context context, String id) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // an immediate isUserIdSaved already sees the key.
        context.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE).edit().putString(USER_ID, id).apply();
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
        // ACTION_SENDTO with a mailto: URI limits the chooser to apps that handle mail, and the
        // app name becomes the subject.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", address, null));
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        activity.startActivity(Intent.createChooser(intent, "Send email"));
    }
}
