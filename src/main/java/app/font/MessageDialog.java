/*
 * Builds and shows an alert with the given title and message and a single confirm button in the
 * current language.
 */
package app.font;

import android.app.Activity;
import android.app.AlertDialog;

import app.web.BaseActivity;
import app.web.DialogConfirmListener;
import app.web.SessionListener;

/**
 * Shows a message with one OK button; run it on the UI thread.
 */
public final class MessageDialog implements Runnable {
    public final Activity activity;
    public final String message;
    public final String title;
    /**
     * run never reads this field; it travels with this whole object, which is handed to
     * DialogConfirmListener.
     */
    public final SessionListener sessionListener;

    public MessageDialog(Activity activity, String message, String title, SessionListener sessionListener) {
        this.activity = activity;
        this.message = message;
        this.title = title;
        this.sessionListener = sessionListener;
    }

    @Override
    public final void run() {
        // Each run creates a new builder, so running it twice shows two dialogs. The button label
        // is chosen at run time, following the language in effect then.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(BaseActivity.localized("确定", "OK"), new DialogConfirmListener(this))
                .show();
    }
}
