/*
 * Uploads one local file to a remote path when called back as a ConnectionListener: the FTP
 * constructor sets mode 0 and stores through the activity's FTPClient, the SFTP constructor sets
 * mode 1 and puts through the session channel. Either way the result text is shown with
 * showMessage.
 */
package app.filebrowser;

import com.evrator.android.filemanager.FtpClientActivity;
import com.evrator.android.filemanager.SFtpClientActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import app.config.Config;
import app.task.ConnectionListener;
import app.web.AppUtils;
import app.web.BaseActivity;

import org.apache.commons.net.ftp.FTPClient;

public final class UploadTask implements ConnectionListener {
  public final int mode;// 0-ftp 1-sftp

  public final FileBrowserBridge activity;

  public final Object target;

  public final String remotePath;

  /**
   * Argument order is remote path then local path, the reverse of the FTP constructor.
   */
  public UploadTask(SFtpClientActivity activity, String remoteFile, String target) {
    mode = 1;
    this.activity = activity;
    this.remotePath = remoteFile;
    this.target = target;
  }

  public UploadTask(FtpClientActivity activity, File target, String remoteFile) {
    mode = 0;
    this.activity = activity;
    this.target = target;
    this.remotePath = remoteFile;
  }

  @Override
  public final void call() {
    switch (mode) {
      case 0:
        FtpClientActivity ftpActivity = (FtpClientActivity) activity;
        File source = (File) target;
        try {
          FTPClient client = ftpActivity.connection.client;
          boolean stored;
          try (InputStream sourceFile = new FileInputStream(source)) {// 源文件
            stored = client.storeFile(remotePath, sourceFile);
          }
          // storeFile signals failure by returning false, so it is raised as an exception to reach
          // the failure message.
          if (!stored) {
            throw new Exception(BaseActivity.localized("文件上传失败", "File upload failed"));
          }
          AppUtils.showMessage(ftpActivity, Config.defaultMessage(), null);
        } catch (Exception e) {
          AppUtils.showMessage(ftpActivity, e.getMessage(), null);
        } finally {
          // The local source is deleted after every attempt, successful or not, so callers must
          // hand over a file they do not need to keep.
          source.delete();
        }
        return;
      default:
        SFtpClientActivity sftpActivity = (SFtpClientActivity) activity;
        String localFile = (String) target;
        try {
          sftpActivity.sftpSession.channel.put(localFile, remotePath);
          AppUtils.showMessage(sftpActivity, Config.defaultMessage(), null);
        } catch (Exception e) {
          AppUtils.showMessage(sftpActivity, e.getMessage(), null);
        } finally {
          new File(localFile).delete();
        }
    }
  }
}
