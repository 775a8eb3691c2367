/*
 * Static aliases of R.id values: the fragment container, the web view, the error view, and the
 * image, title, subtitle, message and retry button of the failed-loading view. Renaming an id in
 * the layouts changes these through R.
 */
package com.evrator.android.util;

import com.evrator.android.filemanager.R;

/** The view ids that the util screens look up. */
public final class IdRes {
    public static final int fragment_container = R.id.fragment_container;
    public static final int web_view = R.id.web_view;
    public static final int error_view = R.id.error_view;
    public static final int fail_image = R.id.fail_image;
    public static final int fail_title = R.id.fail_title;
    public static final int fail_subtitle = R.id.fail_subtitle;
    public static final int fail_message = R.id.fail_message;
    public static final int fail_retry = R.id.fail_retry;
}
