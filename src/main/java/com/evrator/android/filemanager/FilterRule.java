package com.evrator.android.filemanager;

import java.io.Serializable;

/**
 * What FileSystemActivity lets the user select; it travels in the intent's extras.
 */
public interface FilterRule extends Serializable {
    /**
     * @param dir the folder shown
     * @param files the names of the selected files in dir
     * @param dirs the names of the selected folders in dir
     * @return why the selection is refused, or null when it is allowed
     */
    String apply(String dir, String[] files, String[] dirs);
}
