/*
 * Two hover callbacks, each given a MessageKey: one with a MenuEvent, the other with the MenuItem.
 */
package menu;

import android.view.MenuItem;

import app.font.MenuEvent;
import app.font.MessageKey;

/**
 * Hover callbacks of a sub-menu chain.
 */
public interface MenuHoverListener {
    void postDelayedCallback(MessageKey key, MenuEvent menuEvent);

    void cancelCallbacks(MessageKey key, MenuItem item);
}
