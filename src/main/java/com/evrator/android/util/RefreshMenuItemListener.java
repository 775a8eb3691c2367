/*
 * Reuses ErrorClickListener's reload for a menu item.
 */
package com.evrator.android.util;

import android.view.MenuItem;

/**
 * The refresh menu item loads the page again, as a click on the error view does.
 */
public class RefreshMenuItemListener extends ErrorClickListener implements MenuItem.OnMenuItemClickListener {

    public RefreshMenuItemListener(WebViewActivity activity) {
        super(activity);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Passing null works because onClick ignores its view argument; returning true marks the
        // item as handled.
        onClick(null);
        return true;
    }
}
