package com.evrator.android.util;

import android.view.KeyEvent;

/**
 * A fragment that wants the key presses of its BaseActivity.
 */
public interface KeyEventHandler {
    /**
     * @return true when the key is handled, so the activity does not handle it again
     */
    boolean onKeyDown(int keyCode, KeyEvent event);
}
