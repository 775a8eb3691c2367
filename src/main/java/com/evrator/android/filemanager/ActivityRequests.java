package com.evrator.android.filemanager;

/**
 * Request codes of startActivityForResult.
 */
public class ActivityRequests {
    /** The local file system, the code FileManageMainActivity uses for its store folder. */
    public static final int REQUEST_FILE_SYSTEM = 4;
}
