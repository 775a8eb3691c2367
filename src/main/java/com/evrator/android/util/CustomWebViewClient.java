/*
 * WebViewClient that keeps one failed flag per page load to choose between the error view and the
 * web view.
 */
package com.evrator.android.util;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the activity's error view when a page fails to load, and the web view when a page
 * finishes without an error.
 */
public class CustomWebViewClient extends WebViewClient {
    private final WebViewActivity activity;
    /**
     * Reset at every page start, so an error on one load does not keep hiding a later successful
     * load.
     */
    private boolean failed;

    public CustomWebViewClient(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        failed = false;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        failed = true;
        // The error view is shown at once; onPageFinished then sees failed and leaves it in place.
        activity.showError();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (!failed) {
            activity.showWebView();
        }
    }
}
