/*
 * Runs one FTP delete or upload on its own thread against the activity's shared connection,
 * reporting through setProgress. Mode 0 deletes the named files under baseDir plus the direct
 * entries of at most one folder, then the folder itself; any other mode uploads local files from
 * baseDir, and the regular files directly inside only the first listed folder, into the
 * connection's current directory. A closed connection or socket error turns into notifyClosed;
 * other failures end with a "100" progress carrying the error text and the flag set to true.
 */
package app.filebrowser;

import com.evrator.android.filemanager.FtpClientActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

import app.log.Log2;
import app.web.BaseActivity;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPConnectionClosedException;
import org.apache.commons.net.ftp.FTPFile;

public final class FtpOperationThread extends Thread {
  public final FtpClientActivity activity;

  public final int mode;// 0-删除 其他-上传

  public final String baseDir;

  public final String[] names;

  public final String[] folders;

  public FtpOperationThread(FtpClientActivity activity, String baseDir, String[] names,
      String[] folders, int which) {
    mode = which;
    this.activity = activity;
    this.baseDir = baseDir;
    this.names = names;
    this.folders = folders;
  }

  @Override
  public final void run() {
    switch (mode) {
      case 0: {
        // More than one folder is refused before any delete is sent.
        if (folders.length > 1) {
          activity.setProgress("100",
              BaseActivity.localized("一次只能删除一个文件夹", "Can only delete one folder once a time"), true);
          return;
        }
        List<String> nameArray = new ArrayList<String>();
        for (String name : names) {
          nameArray.add(baseDir + '/' + name);
        }
        try {
          FTPClient client = activity.connection.client;
          if (folders.length > 0) {
            String folder = baseDir + '/' + folders[0];
            // Only the folder's direct entries are queued, each later removed with deleteFile.
            for (FTPFile file : client.listFiles(folder)) {
              nameArray.add(folder + '/' + file.getName());
            }
          }
          int count = nameArray.size();
          // With nothing queued the step is infinite but the loop never runs, so success is still
          // reported; with 4 items each step is 25 and item index 2 shows "50".
          float progressStep = 100.0f / count;
          long lastUpdate = 0;
          // 删除文件
          for (int i = 0; i < count; i++) {
            String target = nameArray.get(i);
            if (client.deleteFile(target)) {// 删除成功
              long now = System.currentTimeMillis();
              // Progress is posted at most once a second, and only after a successful delete.
              if (now - lastUpdate > 1000) {
                lastUpdate = now;
                activity.setProgress(
                    FileBrowserBridge.formatPercent(i * progressStep),
                    BaseActivity.localized("正在删除", "Delete ") + ' ' + target,
                    false);
              }
            } else {
              // The first failed delete aborts the rest; files already removed stay removed.
              throw new Exception(BaseActivity.localized("删除", "Delete ") + target
                  + BaseActivity.localized("失败", " failed") + ','
                  + BaseActivity.localized("请检查是否有删除权限.",
                      "Please check if you have remove permission."));
            }
          }
          // The folder itself is removed last, after all its listed entries have been deleted.
          if (folders.length > 0) {
            String folder = baseDir + '/' + folders[0] + '/';
            // A folder the server keeps is reported as a failure.
            boolean removed = client.removeDirectory(folder);
            Log2.debug("FtpClientActivity", "remove folder " + folder + " " + removed);
            if (!removed) {
              throw new Exception(BaseActivity.localized("删除文件夹", "Delete folder ") + folder
                  + BaseActivity.localized("失败", " failed") + ','
                  + BaseActivity.localized("请检查是否有删除文件夹权限.",
                      "Please check if you have folder delete permission."));
            }
          }
          activity.setProgress("100",
              BaseActivity.localized("操作成功", "Operation Success"), false);
        } catch (FTPConnectionClosedException e) {
          activity.notifyClosed();
        } catch (SocketException e) {
          activity.notifyClosed();
        } catch (Exception e) {
          activity.setProgress("100", e.getMessage(), true);
        }
        return;
      }
      default: {
        // The screen stays on and transferMode reads 2 until the end of this branch, where both
        // are undone after success or any caught failure.
        activity.addFlagKeepScreenOn();
        activity.transferMode = 2;
        String remoteDir = activity.connection.currentDirectory();// 上传的目标文件路径
        List<String> nameArray = new ArrayList<String>();
        for (String name : names) {
          nameArray.add(name);
        }
        try {
          FTPClient client = activity.connection.client;
          if (folders.length > 0) {
            String folder = folders[0];
            // Only regular files directly inside the local folder are queued, prefixed with the
            // folder name; subfolders are skipped.
            for (File file : new File(baseDir, folder).listFiles()) {
              if (file.isFile()) {
                nameArray.add(folders[0] + '/' + file.getName());
              }
            }
            // 创建包含它自己的文件夹
            client.makeDirectory(remoteDir + '/' + folder);
          }
          float progressStep = 100.0f / nameArray.size();
          for (int i = 0; i < nameArray.size(); i++) {
            String fname = nameArray.get(i);
            String remotePath = remoteDir + '/' + fname;
            // When remoteDir is "/", joining gives "//a.txt"; one slash is dropped to make
            // "/a.txt".
            if (remotePath.startsWith("//")) remotePath = remotePath.substring(1);
            File localFile = new File(baseDir, fname);
            // Progress is posted before each file without throttling, showing the share of files
            // already handled.
            activity.setProgress(FileBrowserBridge.formatPercent(i * progressStep),
                BaseActivity.localized("正在上传", "Uploading ") + ' ' + fname,
                false);
            activity.currentFile = localFile.getAbsolutePath();// 明显提示在传哪个文件
            // A queued name with no local regular file behind it is skipped without error.
            if (localFile.exists() && localFile.isFile()) {
              boolean stored;
              try (InputStream sourceFile = new FileInputStream(localFile)) {// 源文件
                stored = client.storeFile(remotePath, sourceFile);
              }
              // storeFile reports failure by returning false, which is turned into an exception so
              // the catch below shows it.
              if (!stored) {
                throw new Exception(BaseActivity.localized(
                    "文件" + activity.currentFile + "上传失败", "File " + activity.currentFile + " upload failed"));
              }
            }
            activity.currentFile = null;
          }
          activity.setProgress("100",
              BaseActivity.localized("上传成功", "Upload success"), false);
        } catch (FTPConnectionClosedException e) {
          activity.notifyClosed();
        } catch (SocketException e) {
          activity.notifyClosed();
        } catch (Exception e) {
          Log2.error("FtpClientActivity", e);
          activity.setProgress("100", e.getMessage(), true);
        }
        activity.transferMode = 0;
        activity.clearFlagKeepScreenOn();
      }
    }
  }
}
