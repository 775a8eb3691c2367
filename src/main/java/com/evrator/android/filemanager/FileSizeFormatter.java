/*
 * Turns a byte count into the short size label shown in file listings.
 */
package com.evrator.android.filemanager;

import app.web.AppUtils;

/**
 * The size text of a file listing.
 */
public class FileSizeFormatter {
    /**
     * Largest unit first, so the first unit that len reaches wins; NAMES lines up with UNITS by
     * index.
     */
    private static final long[] UNITS = {AppUtils.GIGABYTE, AppUtils.MEGABYTE, 1024L};
    private static final String[] NAMES = {"GB", "MB", "KB"};

    /**
     * Two decimals in the largest of GB, MB and KB that len reaches, else whole bytes, for
     * example "1.50KB" or "512Bytes".
     */
    public static String format(long len) {
        for (int i = 0; i < UNITS.length; i++) {
            if (len >= UNITS[i]) {
                // Float division rounded to two places in the default locale, so the decimal mark
                // may be a comma. For example, 2048 gives 2.00KB, while 1023 falls through to
                // 1023Bytes.
                return String.format("%.2f", len * 1.0f / UNITS[i]) + NAMES[i];
            }
        }
        return len + "Bytes";
    }
}
