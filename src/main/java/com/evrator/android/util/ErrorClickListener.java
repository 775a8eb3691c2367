/*
 * Click listener that asks the WebViewActivity to reload. It never reads the clicked view, so it
 * accepts null.
 */
package com.evrator.android.util;

import android.view.View;

/**
 * A click on the error view loads the page again.
 */
public class ErrorClickListener implements View.OnClickListener {
    private final WebViewActivity activity;

    public ErrorClickListener(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.reload();
    }
}
