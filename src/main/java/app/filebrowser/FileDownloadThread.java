/*
 * Background thread that downloads a list of remote file names from one remote directory into a
 * local store folder, reporting progress through the activity it was given. Mode 0 treats the
 * bridge as an FtpClientActivity and uses the FTP client's retrieveFile while holding the
 * activity's monitor; any other mode treats it as an SFtpClientActivity, uses the SFTP channel's
 * get and also stops when the activity's cancelled flag is set. Both paths keep the screen on, set
 * transferMode to 1 for the whole batch, publish the local target in currentFile while each file
 * transfers, and stop at the first failure.
 */
package app.filebrowser;

import com.evrator.android.filemanager.FtpClientActivity;
import com.evrator.android.filemanager.SFtpClientActivity;

import app.util.ObjectFormatter;
import app.web.AppUtils;
import app.web.BaseActivity;
import app.log.Log2;
import app.text.PathUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.SocketException;

import org.apache.commons.net.ftp.FTPConnectionClosedException;

public final class FileDownloadThread extends Thread {
    /**
     * 0 selects the FTP path; any other value selects the SFTP path, and the bridge must then be
     * an SFtpClientActivity or the cast fails.
     */
    public final int mode;
    public final FileBrowserBridge activity;
    public final String path;
    /**
     * Names are joined to path on the remote side and to the store folder locally, so they are
     * expected to be relative names.
     */
    public final String[] names;

    public FileDownloadThread(FileBrowserBridge bridge, String path, String[] names, int mode) {
        this.mode = mode;
        this.activity = bridge;
        this.path = path;
        this.names = names;
    }

    /**
     * Both paths are made canonical, resolving "." and ".." segments, then prefix-checked against
     * the base plus a separator. Example: base /sdcard/Download with name "../a" resolves to
     * /sdcard/a and is rejected; a sibling /sdcard/Download2 also fails because the prefix is
     * "/sdcard/Download/". A name resolving to the base itself fails as well, and any IOException
     * counts as outside.
     */
    private static boolean isInsideDirectory(String basePath, File file) {
        try {
            String base = new File(basePath).getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                FtpClientActivity activity = (FtpClientActivity) this.activity;
                String currentPath = this.path;
                String[] remoteNames = this.names;
                // The whole FTP batch runs while holding the activity's monitor, so other code
                // that synchronizes on the activity waits until the batch ends.
                synchronized (activity) {
                    activity.addFlagKeepScreenOn();
                    activity.transferMode = 1;
                    // Each file's share of 100 percent: with 4 names each is 25, so the third file
                    // (progress 2) is shown at 50. With no names the loop stops at once and
                    // reports 100, so the infinite step is never used.
                    float progressStep = 100.0f / remoteNames.length;
                    // Keeps the remote path from starting with "//" when listing the root: "" +
                    // "/" + "a.txt" gives "/a.txt".
                    if (currentPath.equals("/")) {
                        currentPath = "";
                    }
                    // An empty or missing "store" setting falls back to the Download folder under
                    // external storage.
                    String storePath = activity.site.getString("store");
                    if (ObjectFormatter.isAnyEmpty(storePath)) {
                        storePath = new File(AppUtils.externalStorageDir(), "Download").getAbsolutePath();
                    }
                    int progress = 0;
                    String errorMessage = null;
                    while (true) {
                        if (progress >= remoteNames.length) {
                            activity.setProgress("100", BaseActivity.localized("文件已经被下载到 " + storePath, "File has been downloaded to " + storePath), false);
                            break;
                        } else {
                            String remoteName = remoteNames[progress];
                            String remoteFile = currentPath + "/" + remoteName;
                            File downloadedFile = new File(storePath, remoteName);
                            // A name that would land outside the store folder ends the whole
                            // batch, with the percent reached so far and the file name.
                            if (!isInsideDirectory(storePath, downloadedFile)) {
                                activity.setProgress(FileBrowserBridge.formatPercent(progress * progressStep), BaseActivity.localized("下载失败", "Download failed") + " " + remoteName, true);
                                break;
                            }
                            File parentDir = downloadedFile.getParentFile();
                            // mkdir creates only the last level; if it cannot be made, opening the
                            // output stream fails and the generic catch reports it.
                            if (!parentDir.exists()) {
                                parentDir.mkdir();
                            }
                            String percent = FileBrowserBridge.formatPercent(progress * progressStep);
                            activity.setProgress(percent, BaseActivity.localized("正在下载", "Downloading") + " " + remoteName, false);
                            activity.currentFile = downloadedFile.getAbsolutePath();
                            try {
                                Log2.debug("FtpClientActivity", "retrieve " + remoteFile + "->" + downloadedFile.getAbsolutePath());
                                boolean success;
                                // The stream is closed before success is checked; retrieveFile
                                // returns false when the server refuses the transfer, which is
                                // turned into a failure message.
                                try (OutputStream outputStream = new FileOutputStream(downloadedFile)) {
                                    success = activity.connection.client.retrieveFile(remoteFile, outputStream);
                                }
                                if (!success) {
                                    errorMessage = BaseActivity.localized("下载失败", "Download failed");
                                }
                            } catch (FTPConnectionClosedException | SocketException e) {
                                // A dropped connection goes to notifyClosed and is not shown as
                                // a failure here; the remaining names are skipped.
                                activity.notifyClosed();
                                break;
                            } catch (Exception error) {
                                Log2.error("FtpClientActivity", error);
                                errorMessage = error.getMessage();
                            }
                            // errorMessage is declared outside the loop but is only set right
                            // before a break, so it is null at the start of every file.
                            if (errorMessage != null) {
                                activity.setProgress(percent, errorMessage, true);
                                break;
                            }
                            // currentFile is cleared only after a file succeeds; on failure it
                            // keeps pointing at the partial file.
                            activity.currentFile = null;
                            progress++;
                        }
                    }
                    // Reached after every break from the loop, including errors and a dropped
                    // connection.
                    activity.transferMode = 0;
                    activity.clearFlagKeepScreenOn();
                    return;
                }
            }
            default: {
                SFtpClientActivity activity = (SFtpClientActivity) this.activity;
                String currentPath = this.path;
                String[] remoteNames = this.names;
                activity.addFlagKeepScreenOn();
                activity.transferMode = 1;
                float progressStep = 100.0f / remoteNames.length;
                if (currentPath.equals("/")) {
                    currentPath = "";
                }
                String storePath = activity.site.getString("store");
                if (ObjectFormatter.isAnyEmpty(storePath)) {
                    storePath = new File(AppUtils.externalStorageDir(), "Download").getAbsolutePath();
                }
                // Cleared first so a cancel left over from an earlier transfer does not stop this
                // batch; it is then checked before each file, and a cancel ends the loop with the
                // 100 percent completion message.
                activity.cancelled = false;
                int progress = 0;
                while (true) {
                    if (progress >= remoteNames.length || activity.cancelled) {
                        activity.setProgress("100", BaseActivity.localized(PathUtils.concat("文件已经被下载到 ", storePath), "File has been downloaded to " + storePath), false);
                        break;
                    }
                    String remoteName = remoteNames[progress];
                    String remoteFile = PathUtils.join(currentPath, "/", remoteName);
                    File downloadedFile = new File(storePath, remoteName);
                    if (!isInsideDirectory(storePath, downloadedFile)) {
                        activity.setProgress(FileBrowserBridge.formatPercent(progress * progressStep), BaseActivity.localized("下载失败", "Download failed") + " " + remoteName, true);
                        break;
                    }
                    File parentDir = downloadedFile.getParentFile();
                    if (!parentDir.exists()) {
                        parentDir.mkdir();
                    }
                    String percent = FileBrowserBridge.formatPercent(progress * progressStep);
                    activity.setProgress(percent, BaseActivity.localized("正在下载", "Downloading") + " " + remoteName, false);
                    activity.currentFile = downloadedFile.getAbsolutePath();
                    String errorMessage = null;
                    try {
                        Log2.debug("SFtpClientActivity", "retrive " + remoteFile + "->" + downloadedFile.getAbsolutePath());
                        // The activity is passed as the JSch progress monitor, so it receives
                        // callbacks while the file is written to the local path.
                        activity.sftpSession.channel.get(remoteFile, downloadedFile.getAbsolutePath(), activity);
                    } catch (Exception ex) {
                        // Any failure, including a lost session, is turned into text by
                        // describeError and ends the batch.
                        errorMessage = activity.describeError(ex);
                    }
                    if (errorMessage != null) {
                        activity.setProgress(percent, errorMessage, true);
                        break;
                    }
                    activity.currentFile = null;
                    progress++;
                }
                activity.transferMode = 0;
                activity.clearFlagKeepScreenOn();
                return;
            }
        }
    }
}
