/*
 * Static aliases of four R.string ids: loading, refresh, back and the exit hint that the util
 * screens show.
 */
package com.evrator.android.util;

import com.evrator.android.filemanager.R;

/** The string resources that the util screens use. */
public final class StringRes {
    public static final int loading = R.string.loading;
    public static final int refresh = R.string.refresh;
    public static final int back = R.string.back;
    public static final int exit_hint = R.string.exit_hint;
}
