/*
 * Static helpers for opening a URL in another app, checking mounted storage, testing strings for
 * emptiness and showing a progress dialog.
 */
package com.evrator.android.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import app.util.ObjectFormatter;

public class Utils {

    /**
     * Opens the URL in the app that views it, such as the browser.
     */
    public static void openUrl(Activity activity, String url) {
        // Throws ActivityNotFoundException when no app handles the URL; nothing here catches it.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static boolean hasExternalStorage() {
        // Only MEDIA_MOUNTED counts, so read-only media or a missing card gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** A null string counts as empty. */
    public static boolean isEmpty(String s) {
        return ObjectFormatter.isAnyEmpty(s);
    }

    public static boolean isNotEmpty(String s) {
        return ObjectFormatter.isNotEmpty(s);
    }

    /**
     * Shows a spinning progress dialog with the message; the caller dismisses it.
     */
    public static ProgressDialog showProgressDialog(Context context, String message) {
        // Indeterminate is true, so the dialog spins with no progress value; this overload also
        // makes it non-cancelable.
        return ProgressDialog.show(context, null, message, true);
    }
}
