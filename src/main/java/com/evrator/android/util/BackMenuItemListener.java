/*
 * Menu-item click listener that finishes the WebViewActivity it was built with.
 */
package com.evrator.android.util;

import android.view.MenuItem;

/**
 * The back menu item closes the web page screen.
 */
public class BackMenuItemListener implements MenuItem.OnMenuItemClickListener {
    private final WebViewActivity activity;

    public BackMenuItemListener(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        activity.finish();
        // Returning true marks the click as consumed, so no further handling of the item runs.
        return true;
    }
}
