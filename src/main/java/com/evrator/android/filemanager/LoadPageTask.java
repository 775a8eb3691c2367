/*
 * Runnable that hands an HTML template and its data map to the LocalWebView found by id.
 */
package com.evrator.android.filemanager;

import android.app.Activity;

import com.evrator.android.util.ui.LocalWebView;

import java.util.Map;

/**
 * Loads a page template with its data into the activity's LocalWebView (R.id.webview); posted to
 * the activity's handler so the view is touched on its own thread.
 */
public class LoadPageTask implements Runnable {
    private final Activity activity;
    private final String html;
    /**
     * Only the reference is stored, so changes made to the map before run are seen by the template
     * load.
     */
    private final Map<String, String> data;

    public LoadPageTask(Activity activity, String html, Map<String, String> data) {
        this.activity = activity;
        this.html = html;
        this.data = data;
    }

    /**
     * The activity's current content must hold R.id.webview as a LocalWebView; otherwise the cast
     * or the loadTemplate call fails when the task runs.
     */
    @Override
    public void run() {
        ((LocalWebView) activity.findViewById(R.id.webview)).loadTemplate(html, data);
    }
}
