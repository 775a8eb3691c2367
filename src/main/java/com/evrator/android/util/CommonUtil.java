/*
 * Static helpers that start an activity with extras and find or create a named data folder.
 */
package com.evrator.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;

import app.web.AppUtils;

/**
 * Helpers of the other version that the program has no counterpart for.
 */
public class CommonUtil {

    /**
     * Starts the activity of the given class with the bundle as its extras.
     */
    public static void startActivity(Activity activity, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(activity, cls);
        // putExtras copies the bundle's entries into the intent.
        intent.putExtras(bundle);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        activity.startActivity(intent);
    }

    /**
     * The folder named name on the external storage, or the app's private folder of that name
     * when no storage is mounted. It is created when missing.
     */
    public static File getDataDir(Context context, String name) {
        // External storage is preferred: while media is mounted, the folder sits under
        // AppUtils.externalStorageDir(). Otherwise Context.getDir returns an app-private folder of
        // that name and creates it.
        File dir = Utils.hasExternalStorage()
                ? new File(AppUtils.externalStorageDir(), name) : context.getDir(name, Context.MODE_PRIVATE);
        // The result of mkdirs is ignored; it is false when the folder already exists, and the
        // folder is still returned and usable.
        dir.mkdirs();
        return dir;
    }
}
