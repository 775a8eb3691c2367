/*
 * Static alias of the util screens' theme style id from R.
 */
package com.evrator.android.util;

import com.evrator.android.filemanager.R;

/** The theme of the util screens. */
public final class StyleRes {
    public static final int theme = R.style.theme;
}
