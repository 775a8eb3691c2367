/*
 * DownloadListener that downloads nothing itself; every download URL is opened with an ACTION_VIEW
 * intent.
 */
package com.evrator.android.util;

import android.app.Activity;
import android.webkit.DownloadListener;

/**
 * Hands downloads in the web view to the app that views their URL, such as the browser.
 */
public class WebDownloadListener implements DownloadListener {
    private final Activity activity;

    public WebDownloadListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                String mimetype, long contentLength) {
        // The user agent, disposition, MIME type and length are dropped; only the URL is passed
        // on, so the receiving app fetches it anew.
        Utils.openUrl(activity, url);
    }
}
