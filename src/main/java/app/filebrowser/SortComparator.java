/*
 * Orders directory entries for display by the sort code held in the owning activity. Mode 0
 * compares FTPFile objects using FileBrowserBridge.sortMode; any other mode compares local File
 * objects using FileSystemActivity.sortOrder, so the activity passed in must match the mode or the
 * casts fail. Codes 1 to 6 are name, date and size, each ascending then descending, and the code
 * is read anew on every comparison.
 */
package app.filebrowser;

import com.evrator.android.util.FileSystemActivity;

import java.io.File;
import java.util.Comparator;

import app.web.WebActivity;

import org.apache.commons.net.ftp.FTPFile;

public final class SortComparator implements Comparator<Object> {
  public final WebActivity activity;

  public final int mode;// 0-ftp 其他-文件

  public SortComparator(WebActivity activity, int mode) {
    this.mode = mode;
    this.activity = activity;
  }

  @Override
  public final int compare(Object o1, Object o2) {
    switch (mode) {
      case 0:{
        FTPFile f1 = (FTPFile) o1;
        FTPFile f2 = (FTPFile) o2;
        // Folders key as 0 and files as 1, so ascending codes put folders first through n1 - n2
        // and descending codes put files first through n2 - n1; a folder against a file under code
        // "2" gives 1 - 0 = 1, placing the folder after.
        int n1 = f1.isDirectory() ? 0 : 1;
        int n2 = f2.isDirectory() ? 0 : 1;
        FileBrowserBridge ac = (FileBrowserBridge) activity;
        if ("1".equals(ac.sortMode)) {// 按文件名进行排序
          if (n1 == n2) {
            // Names are lowercased before comparing, so "Readme" and "readme" tie at 0.
            String s1 = f1.getName().toLowerCase();
            String s2 = f2.getName().toLowerCase();
            if (s1.equals(s2)) return 0;
            else return s1.compareTo(s2);
          } else return n1 - n2;
        } else if ("2".equals(ac.sortMode)) {// 按文件名逆序排序
          if (n1 != n2) return n2 - n1;
          else {
            String s1 = f1.getName().toLowerCase();
            String s2 = f2.getName().toLowerCase();
            if (s1.equals(s2)) return 0;
            else return -s1.compareTo(s2);
          }
        } else if ("3".equals(ac.sortMode)) {// 按修改日期排序
          if (n1 == n2) {
            // Timestamps are compared as milliseconds; under "3" the older entry comes first.
            long t1 = f1.getTimestamp().getTimeInMillis();
            long t2 = f2.getTimestamp().getTimeInMillis();
            if (t1 == t2) return 0;
            else return t1 < t2 ? -1 : 1;
          } else return n1 - n2;
        } else if ("4".equals(ac.sortMode)) {// 按修改日期逆序排序
          // Under "4" newer entries come first and files precede folders.
          if (n1 == n2) {
            long t1 = f1.getTimestamp().getTimeInMillis();
            long t2 = f2.getTimestamp().getTimeInMillis();
            if (t1 == t2) return 0;
            else return t1 < t2 ? 1 : -1;
          } else return n2 - n1;
        } else if ("5".equals(ac.sortMode)) {// 按文件大小排序
          if (n1 == n2) {
            // Only two files compare by size; two folders fall back to a case-insensitive name
            // order, reversed under "6".
            if (n1 == 1) {
              long l1 = f1.getSize();
              long l2 = f2.getSize();
              if (l1 == l2) return 0;
              else return l1 < l2 ? -1 : 1;
            } else return f1.getName().compareToIgnoreCase(f2.getName());
          } else return n1 - n2;
        } else if ("6".equals(ac.sortMode)) {// 按文件大小逆序排序
          if (n1 != n2) return n2 - n1;
          else {
            if (n1 == 1) {
              long l1 = f1.getSize();
              long l2 = f2.getSize();
              if (l1 == l2) return 0;
              else return l1 < l2 ? 1 : -1;
            } else return -f1.getName().compareToIgnoreCase(f2.getName());
          }
        } else return -1;
      }
      default: {
        // Same six codes for local files, using lastModified for dates and length for sizes.
        File f1 = (File) o1;
        File f2 = (File) o2;
        int n1 = f1.isDirectory() ? 0 : 1;
        int n2 = f2.isDirectory() ? 0 : 1;
        // Reads sortOrder, not sortMode, from the file-system activity.
        FileSystemActivity ac = (FileSystemActivity) activity;
        if ("1".equals(ac.sortOrder)) {// 按文件名进行排序
          if (n1 == n2) {
            String s1 = f1.getName().toLowerCase();
            String s2 = f2.getName().toLowerCase();
            if (s1.equals(s2)) return 0;
            else return s1.compareTo(s2);
          } else return n1 - n2;
        } else if ("2".equals(ac.sortOrder)) {// 按文件名逆序排序
          if (n1 != n2) return n2 - n1;
          else {
            String s1 = f1.getName().toLowerCase();
            String s2 = f2.getName().toLowerCase();
            if (s1.equals(s2)) return 0;
            else return -s1.compareTo(s2);
          }
        } else if ("3".equals(ac.sortOrder)) {// 按修改日期排序
          if (n1 == n2) {
            long t1 = f1.lastModified();
            long t2 = f2.lastModified();
            if (t1 == t2) return 0;
            else return t1 < t2 ? -1 : 1;
          } else return n1 - n2;
        } else if ("4".equals(ac.sortOrder)) {// 按修改日期逆序排序
          if (n1 == n2) {
            long t1 = f1.lastModified();
            long t2 = f2.lastModified();
            if (t1 == t2) return 0;
            else return t1 < t2 ? 1 : -1;
          } else return n2 - n1;
        } else if ("5".equals(ac.sortOrder)) {// 按文件大小排序
          if (n1 == n2) {
            if (n1 == 1) {
              long l1 = f1.length();
              long l2 = f2.length();
              if (l1 == l2) return 0;
              else return l1 < l2 ? -1 : 1;
            } else return f1.getName().compareToIgnoreCase(f2.getName());
          } else return n1 - n2;
        } else if ("6".equals(ac.sortOrder)) {// 按文件大小逆序排序
          if (n1 != n2) return n2 - n1;
          else {
            if (n1 == 1) {
              long l1 = f1.length();
              long l2 = f2.length();
              if (l1 == l2) return 0;
              else return l1 < l2 ? 1 : -1;
            } else return -f1.getName().compareToIgnoreCase(f2.getName());
          }
        } else return -1;
      }
    }
  }
}
