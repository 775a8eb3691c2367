/*
 * Static aliases of three R.layout ids, so the util classes refer to layouts in one place.
 */
package com.evrator.android.util;

import com.evrator.android.filemanager.R;

/** The layouts of the util screens. */
public final class LayoutRes {
    public static final int base = R.layout.base;
    public static final int web_view = R.layout.web_view;
    public static final int fail_loading = R.layout.fail_loading;
}
