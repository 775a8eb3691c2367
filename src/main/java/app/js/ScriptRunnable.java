/*
 * Runnable that loads one script string into the activity's WebView.
 */
package app.js;

import app.web.WebActivity;

/**
 * Loads a javascript: URL into the activity's WebView.
 */
public final class ScriptRunnable implements Runnable {
    public final WebActivity activity;
    public final String script;
    public final int kind;

    public ScriptRunnable(WebActivity activity, String script, int kind) {
        this.activity = activity;
        this.script = script;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // loadUrl touches the WebView, so this must run on the thread that owns the view, for
        // example by posting it to the UI thread.
        activity.webView.loadUrl(script);
    }
}
