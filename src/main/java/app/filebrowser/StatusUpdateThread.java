/*
 * Runs one of two short tasks on a WebActivity, chosen by mode. Mode 0 treats the activity as an
 * SFtpClientActivity and, while a transfer is active and its current file exists as a regular
 * file, reports the transferred byte count with an empty percent. Any other mode fills the
 * activity's webView, loading url when it is set and otherwise rendering title as HTML.
 */
package app.filebrowser;

import android.view.View;
import android.webkit.WebView;

import com.evrator.android.filemanager.SFtpClientActivity;

import app.util.ObjectFormatter;
import app.web.BaseActivity;
import app.web.WebActivity;

import java.io.File;

public final class StatusUpdateThread extends Thread {
    public final int mode;
    public final WebActivity activity;

    public StatusUpdateThread(WebActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                // Nothing is reported between files, when currentFile is null, or before a
                // download target has been created on disk.
                if (((SFtpClientActivity) this.activity).currentFile != null) {
                    File transferredFile = new File(((SFtpClientActivity) this.activity).currentFile);
                    if (transferredFile.isFile()) {
                        long transferred = ((SFtpClientActivity) this.activity).transferredBytes;
                        // transferMode 0 means idle and shows nothing; 1 reads as downloaded and
                        // any other positive value as uploaded.
                        if (((SFtpClientActivity) this.activity).transferMode > 0) {
                            ((SFtpClientActivity) this.activity).setProgress("", BaseActivity.localized("文件" + transferredFile.getName() + (((SFtpClientActivity) this.activity).transferMode == 1 ? "已下载" : "已上传") + FileBrowserBridge.formatSize(transferred), "File " + transferredFile.getName() + (((SFtpClientActivity) this.activity).transferMode == 1 ? " has been downloaded " : " has been uploaded ") + FileBrowserBridge.formatSize(transferred)), false);
                        }
                    }
                }
                return;
            }
            default: {
                // A non-empty url takes priority; title is used as page content only when url is
                // empty.
                if (ObjectFormatter.isNotEmpty(activity.url)) {
                    activity.webView.loadUrl(activity.url);
                } else {
                    WebView webView = activity.webView;
                    // title is rendered as HTML with no base URL, so any relative links in it have
                    // nothing to resolve against.
                    webView.loadDataWithBaseURL(null, activity.title, "text/html", "utf-8", null);
                    // This content is drawn without hardware acceleration.
                    webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
                return;
            }
        }
    }
}
