/*
 * Runnable that carries one script for a MainActivity's web view.
 */
package com.evrator.android.filemanager;

/**
 * Loads a javascript: URL, such as the page's error call, into the activity's web view.
 */
public class ErrorPageTask implements Runnable {
    private final MainActivity activity;
    private final String script;

    public ErrorPageTask(MainActivity activity, String script) {
        this.activity = activity;
        this.script = script;
    }

    @Override
    public void run() {
        // This touches the web view, so it must run on the thread that owns the view, for example
        // by being posted through a Handler.
        activity.webView.loadUrl(script);
    }
}
