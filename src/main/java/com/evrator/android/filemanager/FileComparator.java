/*
 * Comparator over local files that reads the activity's sortOrder on every comparison, so a
 * changed order takes effect at the next sort.
 */
package com.evrator.android.filemanager;

import java.io.File;
import java.util.Comparator;

/**
 * Orders local files by the activity's sortOrder, read on every comparison, with the orders of
 * SortComparator's File branch: "1"/"2" name, "3"/"4" modification time, "5"/"6" size (folders
 * among themselves by name); folders come first in the odd orders, and the even orders reverse
 * everything. Any other value gives -1.
 */
public class FileComparator implements Comparator<File> {
    private final FileSystemActivity activity;

    public FileComparator(FileSystemActivity activity) {
        this.activity = activity;
    }

    @Override
    public int compare(File f1, File f2) {
        String order = activity.sortOrder;
        // Only a single character from 1 to 6 maps to an index from 0 to 5. Null, empty, "12" or
        // "7" all give -1.
        int i = order == null || order.length() != 1 ? -1 : "123456".indexOf(order);
        if (i < 0) {
            return -1;
        }
        // Even indices (orders "1", "3", "5") keep ascending order, and odd ones negate every
        // result. For example, "2" sorts Z to A and puts files before folders.
        int sign = i % 2 == 0 ? 1 : -1;
        // Folders rank 0 and files 1, so with sign 1 a folder against a file gives 0 - 1 = -1 and
        // folders come first.
        int n1 = f1.isDirectory() ? 0 : 1;
        int n2 = f2.isDirectory() ? 0 : 1;
        if (n1 != n2) {
            return sign * (n1 - n2);
        }
        int c;
        if (i < 2) {
            c = f1.getName().toLowerCase().compareTo(f2.getName().toLowerCase());
        } else if (i < 4) {
            c = Long.compare(f1.lastModified(), f2.lastModified());
        } else if (n1 == 1) {
            c = Long.compare(f1.length(), f2.length());
        } else {
            c = f1.getName().compareToIgnoreCase(f2.getName());
        }
        return sign * c;
    }
}
