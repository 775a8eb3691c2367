/*
 * Stand-in for the support library's MenuItemCompat, which is not rebuilt here:
 * setShowAsAction(item, flags) sets the item's show-as-action flags.
 */
package android.support.v4.view;

import android.view.MenuItem;

public final class MenuItemCompat {
    private MenuItemCompat() {
    }

    public static void setShowAsAction(MenuItem item, int flags) {
        item.setShowAsAction(flags);
    }
}
