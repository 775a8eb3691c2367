/*
 * Static wrappers over android.util.Log, plus a storage-permission check that requests both
 * permissions whenever either one is missing.
 */
package app.log;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

public abstract class Log2 {
    /**
     * Read and write external storage, always requested together as one array.
     */
    public static final String[] STORAGE_PERMISSIONS = {
            "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    public static void error(String tag, Throwable throwable) {
        // The throwable's toString becomes the message, or the text "null" when the throwable is
        // null.
        error(tag, throwable, String.valueOf(throwable));
    }

    public static void error(String tag, Throwable throwable, String message) {
        // String.valueOf turns a null message into the text "null", so Log never receives a null
        // message.
        Log.e(tag, String.valueOf(message), throwable);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void info(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    /**
     * Storage permissions for the start screen; a refusal is answered with request code 1.
     */
    public static boolean checkPermissions(Activity activity) {
        return requestStorage(activity, 1);
    }

    /**
     * Storage permissions for the local file manager; a refusal is answered with request code 2.
     */
    public static boolean checkPermission(Activity activity) {
        return requestStorage(activity, 2);
    }

    /**
     * Returns true only when every permission is already granted. At the first missing one it
     * requests the whole array and returns false at once; the user's answer arrives later through
     * onRequestPermissionsResult with requestCode.
     */
    private static boolean requestStorage(Activity activity, int requestCode) {
        for (String permission : STORAGE_PERMISSIONS) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(STORAGE_PERMISSIONS, requestCode);
                return false;
            }
        }
        return true;
    }
}
