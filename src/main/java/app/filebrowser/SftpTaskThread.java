/*
 * Runs SFTP work for SFtpClientActivity on a background thread: mode 0 deletes remote items, any
 * other mode uploads local files. Both take plain file names plus folder names, of which only the
 * first folder is used, reset activity.cancelled and check it before each item, and report through
 * setProgress, with failures turned into text by describeError. Deletion removes the listed files
 * and the folder's direct entries, then the folder itself. Upload copies files from the local path
 * into the session's current remote directory, including the direct files of one local folder into
 * a remote folder of the same name.
 */
package app.filebrowser;

import com.evrator.android.filemanager.SFtpClientActivity;
import com.jcraft.jsch.SftpException;

import app.web.BaseActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.commons.net.ftp.FTPFile;

public final class SftpTaskThread extends Thread {
    public final SFtpClientActivity activity;
    public final int mode;
    public final String path;
    public final String[] names;
    public final String[] folders;

    public SftpTaskThread(SFtpClientActivity activity, String path, String[] names, String[] folders, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.path = path;
        this.names = names;
        this.folders = folders;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                String currentPath = this.path;
                String[] fileNames = this.names;
                String[] folderNames = this.folders;
                // More than one folder is refused before anything is deleted.
                if (folderNames.length > 1) {
                    activity.setProgress("100", BaseActivity.localized("一次只能删除一个文件夹", "Can only delete one folder once a time"), true);
                    return;
                }
                ArrayList<String> deleteTasks = new ArrayList<>();
                for (int i = 0; i < fileNames.length; i++) {
                    deleteTasks.add(currentPath + "/" + fileNames[i]);
                }
                try {
                    if (folderNames.length > 0) {
                        String folderPath = currentPath + "/" + folderNames[0];
                        // Only the folder's direct entries are queued, after the selected files,
                        // so the folder is empty by the time rmdir runs.
                        for (FTPFile folderFile : activity.sftpSession.listFiles(folderPath)) {
                            deleteTasks.add(folderPath + "/" + folderFile.getName());
                        }
                    }
                    int totalTasks = deleteTasks.size();
                    // Example: 3 files plus a folder holding 2 entries gives 5 tasks at 20 percent
                    // each; the percent shown is the share before the current item.
                    float progressStep = 100.0f / totalTasks;
                    activity.cancelled = false;
                    // Starting at 0 makes the first deletion always report; after that at most one
                    // update per second is shown, so some items are never named.
                    long lastUpdateTime = 0;
                    for (int i = 0; i < totalTasks && !activity.cancelled; i++) {
                        String target = deleteTasks.get(i);
                        try {
                            activity.sftpSession.channel.rm(target);
                        } catch (SftpException e) {
                            // The SftpException is replaced by a localized message naming the
                            // path; the outer catch reports it and the remaining items are not
                            // deleted.
                            throw new Exception(BaseActivity.localized("删除", "Delete ") + target + BaseActivity.localized("失败", " failed") + "," + BaseActivity.localized("请检查是否有删除权限.", "Please check if you have delete permission."));
                        }
                        long currentTime = System.currentTimeMillis();
                        if (currentTime - lastUpdateTime > 1000) {
                            activity.setProgress(FileBrowserBridge.formatPercent(i * progressStep), BaseActivity.localized("正在删除", "Delete ") + " " + target, false);
                            lastUpdateTime = currentTime;
                        }
                    }
                    if (folderNames.length > 0) {
                        String folderPath = currentPath + "/" + folderNames[0];
                        try {
                            // Runs after the entries are gone, since SFTP rmdir removes only empty
                            // directories.
                            activity.sftpSession.channel.rmdir(folderPath);
                        } catch (SftpException e) {
                            throw new Exception(BaseActivity.localized("删除文件夹", "Delete folder ") + folderPath + BaseActivity.localized("失败", " failed") + "," + BaseActivity.localized("请检查是否有删除文件夹权限.", "Please check if you have folder delete permission."));
                        }
                    }
                    activity.setProgress("100", BaseActivity.localized("操作成功", "Operation Success"), false);
                } catch (Exception error) {
                    activity.setProgress("100", activity.describeError(error), true);
                }
                return;
            }
            default: {
                String currentPath = this.path;
                String[] fileNames = this.names;
                String[] folderNames = this.folders;
                activity.addFlagKeepScreenOn();
                // 2 marks an upload; the status task reports any positive mode other than 1 as
                // uploaded bytes.
                activity.transferMode = 2;
                // Read once, so every upload in the batch targets the directory that was current
                // when the task started.
                String remoteDir = activity.sftpSession.currentDirectory();
                activity.cancelled = false;
                ArrayList<String> uploadTasks = new ArrayList<>();
                for (String fileName : fileNames) {
                    uploadTasks.add(fileName);
                }
                try {
                    if (folderNames.length > 0) {
                        String folderName = folderNames[0];
                        // Only regular files directly in the folder are queued, as "folder/name",
                        // so the same relative name resolves locally under currentPath and
                        // remotely under remoteDir. If the folder cannot be listed, listFiles
                        // returns null and the resulting exception goes to the outer catch.
                        for (File file : new File(currentPath, folderName).listFiles()) {
                            if (file.isFile()) {
                                uploadTasks.add(folderName + "/" + file.getName());
                            }
                        }
                        try {
                            // Created before any upload into it; a failure, for example when the
                            // folder already exists, is ignored here and would show up when put
                            // fails.
                            activity.sftpSession.channel.mkdir(remoteDir + "/" + folderName);
                        } catch (Exception e) {
                            // a failed mkdir is ignored
                        }
                    }
                    // Example: 2 files plus a folder with 2 files gives 4 tasks at 25 percent
                    // each.
                    float progressStep = 100.0f / uploadTasks.size();
                    for (int i = 0; i < uploadTasks.size(); i++) {
                        String taskName = uploadTasks.get(i);
                        if (activity.cancelled) break;
                        String remotePath = remoteDir + "/" + taskName;
                        File localFile = new File(currentPath, taskName);
                        activity.setProgress(FileBrowserBridge.formatPercent(i * progressStep), BaseActivity.localized("正在上传", "Uploading ") + " " + taskName, false);
                        activity.currentFile = localFile.getAbsolutePath();
                        // Names that no longer exist or are not regular files are skipped without
                        // a message.
                        if (localFile.exists() && localFile.isFile()) {
                            try (InputStream uploadStream = new FileInputStream(localFile)) {
                                // put reads from the local path and calls back into the activity
                                // as its progress monitor during the transfer.
                                activity.sftpSession.channel.put(localFile.getAbsolutePath(), remotePath, activity);
                            }
                        }
                        activity.currentFile = null;
                    }
                    activity.setProgress("100", BaseActivity.localized("上传成功", "Upload success"), false);
                } catch (Exception error) {
                    activity.setProgress("100", activity.describeError(error), true);
                }
                // Runs after the catch, so the screen flag and transferMode are reset after
                // failures as well.
                activity.transferMode = 0;
                activity.clearFlagKeepScreenOn();
                return;
            }
        }
    }
}
