/*
 * Static copies of four drawable resource ids from the app's R class, grouped for the util
 * screens.
 */
package com.evrator.android.util;

import com.evrator.android.filemanager.R;

/** The drawables of the util screens. */
public final class DrawableRes {
    public static final int background = R.drawable.background;
    public static final int image = R.drawable.image;
    public static final int refresh_icon = R.drawable.refresh_icon;
    public static final int back_icon = R.drawable.back_icon;
}
