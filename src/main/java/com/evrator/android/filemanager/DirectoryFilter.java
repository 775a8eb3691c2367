/*
 * A FilterRule; the shown folder, dir, plays no part in the decision.
 */
package com.evrator.android.filemanager;

import app.web.BaseActivity;

/**
 * Allows one folder only: no files, and at most one folder.
 */
public class DirectoryFilter implements FilterRule {

    @Override
    public String apply(String dir, String[] files, String[] dirs) {
        // Files are checked first, so a mix of files and folders gets the folder-only message. An
        // empty selection passes, since zero folders is allowed.
        if (files.length > 0) {
            return BaseActivity.localized("只能选择文件夾", "Can only select folder");
        }
        if (dirs.length > 1) {
            return BaseActivity.localized("只能选择一个文件夹", "Can only select one folder once a time");
        }
        return null;
    }
}
