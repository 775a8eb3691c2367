/*
 * Posts a single progress line while a transfer is running: it reads activity.currentFile, and if
 * that path is an existing regular file and transferMode is above 0, reports the file name with
 * totalSize formatted by formatSize; nothing is shown when no file is set.
 */
package app.filebrowser;

import com.evrator.android.filemanager.FtpClientActivity;

import java.io.File;

import app.web.BaseActivity;

public final class TransferStatusThread extends Thread {
  public final FtpClientActivity activity;

  public final long totalSize;

  public TransferStatusThread(FtpClientActivity activity, long totalSize) {
    this.activity = activity;
    this.totalSize = totalSize;
  }

  @Override
  public final void run() {
    if (activity.currentFile == null) {
      return;
    }
    File currentFile = new File(activity.currentFile);
    if (currentFile.isFile()) {
      long size = this.totalSize;
      // Mode 1 is worded as downloaded, any other positive mode as uploaded.
      if (activity.transferMode > 0) {
        activity.setProgress("",
            BaseActivity.localized("文件"
                + currentFile.getName()
                + (activity.transferMode == 1 ? "已下载" : "已上传")
                + FileBrowserBridge.formatSize(size),
                "File " + currentFile.getName()
                    + (activity.transferMode == 1 ? " has downloaded " : " has uploaded ")
                    + FileBrowserBridge.formatSize(size)), false);
      }
    }
  }
}
