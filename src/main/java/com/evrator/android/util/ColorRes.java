/*
 * Static copies of two colour resource ids taken from the app's R class.
 */
package com.evrator.android.util;

import com.evrator.android.filemanager.R;

/** The colours of the failed-loading view. */
public final class ColorRes {
    public static final int text = R.color.text;
    public static final int accent = R.color.accent;
}
