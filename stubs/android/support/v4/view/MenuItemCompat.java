/*
 * Stand-in for the support library's MenuItemCompat, which is not rebuilt here: a(item, flags)
 * sets the item's show-as-action flags.
 */
package android.support.v4.view;

import android.view.MenuItem;

public final class MenuItemCompat {
    private MenuItemCompat() {
    }

    public static void a(MenuItem item, int flags) {
        item.setShowAsAction(flags);
    }
}
