/*
 * Backs a web-view SFTP file browser: buildDefaultJson opens an SftpSession for the saved site
 * chosen by index, and every later call reuses that session's single channel and its current
 * remote directory. JavaScript-callable methods list, create, rename, validate and hand off
 * downloads, deletes and uploads, returning localized error text or JSON strings to the page. Long
 * transfers run on separate threads, and the class doubles as the JSch progress monitor that
 * counts bytes and throttles status updates. Editing downloads a file to a temporary local copy,
 * opens the editor with request code 9, and uploads the result in onActivityResult.
 */
package com.evrator.android.filemanager;

import app.text.PathUtils;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import app.filebrowser.BrowserTask;
import app.filebrowser.FileBrowserBridge;
import app.filebrowser.FileDownloadThread;
import app.filebrowser.SftpTaskThread;
import app.filebrowser.StatusUpdateThread;
import app.filebrowser.UploadTask;
import app.transfer.SftpSession;
import app.util.BackgroundRunner;
import app.util.FileUtils2;
import app.util.ObjectFormatter;
import app.web.AppUtils;
import app.web.BaseActivity;

import app.config.Config;
import app.log.Log2;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.SftpException;
import com.jcraft.jsch.SftpProgressMonitor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.net.ftp.FTPFile;

public class SFtpClientActivity extends FileBrowserBridge implements SftpProgressMonitor {

    /**
     * Return value of sftpSession.connect() that means the connection succeeded; any other value
     * is passed to the page as the "code" field without a listing.
     */
    public static final int NONE_CODE = 0;

    /**
     * Stays -1 until a transfer's init resets it to 0, then grows through count; volatile so other
     * threads reading it see the latest total.
     */
    public volatile long transferredBytes = -1L;
    /**
     * Set only by buildDefaultJson, so every other method that touches its channel needs that call
     * to have happened first.
     */
    public SftpSession sftpSession;

    @Override
    public final JSONObject buildDefaultJson() {
        JSONObject json = new JSONObject();
        try {
            // The index string is parsed as a position in the saved-site array; a non-numeric or
            // out-of-range index ends in the catch block below.
            site = app.loadSites().getJSONObject(Integer.parseInt(this.index));
            String passwordType = site.getString("password_type");
            // A case-insensitive "key_file" type passes the key file as the fifth argument; any
            // other type passes null there, leaving the password alone.
            if ("key_file".equalsIgnoreCase(passwordType)) {
                sftpSession = new SftpSession(site.getString("addr"),
                        Integer.parseInt(site.getString("port")),
                        site.getString("username"),
                        site.getString("password"),
                        site.getString("key_file")
                );
            } else {
                sftpSession = new SftpSession(site.getString("addr"),
                        Integer.parseInt(site.getString("port")),
                        site.getString("username"),
                        site.getString("password"), null
                );
            }
            json.put("name", site.getString("name"));
            json.put("index", this.index);
            int ret = sftpSession.connect();
            json.put("code", String.valueOf(ret));
            JSONArray array = new JSONArray();
            // The remote directory and listing are read only after a successful connect; otherwise
            // "data" stays empty and "path" keeps whatever ftpDir already held.
            if (ret == NONE_CODE) {
                ftpDir = sftpSession.currentDirectory();
                array = toJsonList(sftpSession.listFiles("."));
            }
            json.put("data", array);
            json.put("path", ftpDir);
        } catch (Exception e) {
            Log2.error("SFtpClientActivity", e);
            // Failures report code as the number -1, while the success path stores the connect
            // result as a string.
            json.put("code", -1);
            json.put("message", e.getMessage());
        }
        return json;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // code editor
        if (requestCode == 9) {
            if (data == null || data.getExtras() == null) {
                return;
            }
            String remote = data.getStringExtra("remote");
            String file = data.getStringExtra("file");
            if (ObjectFormatter.isAnyEmpty(remote, file)) {
                return;
            }
            File f = new File(file);
            if (f.isFile() && !ObjectFormatter.isAnyEmpty(remote)) {
                // The upload runs through BackgroundRunner so the network write stays off the UI
                // thread.
                BackgroundRunner.runInBackground(new UploadTask(this, remote, file));
            }
        }
    }

    @Override
    public final JSONObject buildJson(String dir) {
        JSONObject json = new JSONObject();
        boolean success = true;
        String message = "";
        try {
            // An empty dir skips cd and re-lists the current directory, which serves as a refresh.
            if (ObjectFormatter.isNotEmpty(dir)) {
                sftpSession.channel.cd(dir);
            }
            String ftpPath = sftpSession.currentDirectory();
            // Listing "." after cd means the data always matches the path read just before.
            json.put("data", toJsonList(sftpSession.listFiles(".")));
            json.put("path", ftpPath);
        } catch (Exception e) {
            Log2.error("SFtpClientActivity", e);
            success = false;
            message = BaseActivity.localized("查询目录失败，请检查网络连接或者重试",
                    "List folder failed, Please check network connection and try again.");
        }
        json.put("success", success);
        json.put("message", message);
        return json;
    }

    /**
     * 创建目录
     * @param itemPath 目录路径
     * @param name 名称
     * @return 返回错误信息
     */
    @JavascriptInterface
    public String createDir(String itemPath, String name) {
        if (ObjectFormatter.isAnyEmpty(name)) {
            return BaseActivity.localized("请输入文件夹名称", "Please input folder name");
        }
        try {
            // Only the name is passed, so the folder is created relative to the channel's current
            // directory; a null return tells the page it succeeded.
            sftpSession.channel.mkdir(name);
            return null;
        } catch (Exception e) {
            return describeError(e);
        }
    }

    /**
     * 创建文件
     */
    @JavascriptInterface
    public String createFile(String itemPath, String name) {
        if (ObjectFormatter.isAnyEmpty(name)) {
            return BaseActivity.localized("请输入文件名称", "Please input file name");
        }
        String target = PathUtils.join(itemPath, "/", name);
        File f = null;
        try {
            String curDir = site.getString("store");
            if (ObjectFormatter.isAnyEmpty(curDir)) {
                curDir = new File(AppUtils.externalStorageDir(), "Download")
                        .getAbsolutePath();
            }
            // Duplicates are checked case-insensitively, so "A.txt" is refused when "a.txt"
            // exists.
            FTPFile[] list = sftpSession.listFiles(itemPath);
            for (FTPFile fs : list) {
                if (fs.getName().equalsIgnoreCase(name)) {
                    return BaseActivity.localized("文件" + name + "已存在", "File " + name + " already exists");
                }
            }
            // An empty local file with a random UUID name is uploaded to create the remote file,
            // then removed in the finally block whether or not the upload worked.
            f = new File(curDir, UUID.randomUUID().toString());
            FileUtils2.writeFile(f, "");
            sftpSession.channel.put(f.getAbsolutePath(), target);
            return null;
        } catch (Exception e) {
            // describeError runs here for its logging and connection-lost check; the caller still
            // gets the generic failure text returned after the finally block.
            describeError(e);
        } finally {
            if (f != null) {
                f.delete();
            }
        }
        return BaseActivity.localized("创建文件失败", "Create file failed");
    }

    /**
     * 重命名文件|文件夹
     * @param itemPath 路径
     * @param from 待命名文件名称
     * @param to 名称
     * @return 错误信息
     */
    @JavascriptInterface
    public String rename(String itemPath, String from, String to) {
        if (!AppUtils.allNotEmpty(itemPath, from, to)) {
            return BaseActivity.localized("参数错误", "Parameter error");
        }
        // Source and destination share itemPath, so this renames within one directory; e.g.
        // itemPath "/srv", from "a", to "b" gives "/srv/a" -> "/srv/b".
        String src = PathUtils.join(itemPath, "/", from);
        String dst = PathUtils.join(itemPath, "/", to);
        try {
            sftpSession.channel.rename(src, dst);
        } catch (Exception e) {
            return describeError(e);
        }
        return Config.defaultMessage();
    }

    /**
     * 编辑文件
     *
     * @param itemPath 路径
     * @param checked  编辑目标文件
     */
    @JavascriptInterface
    public void edit(String itemPath, String checked) {
        String store = site.getString("store");
        if (ObjectFormatter.isAnyEmpty(store)) {
            store = new File(AppUtils.externalStorageDir(), "Download")
                    .getAbsolutePath();
        }
        String src = PathUtils.join(itemPath, "/", checked);
        // The download goes to a UUID-named file so repeated edits of the same remote name never
        // overwrite each other locally.
        File dest = new File(store, UUID.randomUUID().toString());
        File parent = dest.getParentFile();
        if (!parent.exists()) {
            // noinspection ResultOfMethodCallIgnored
            parent.mkdir();
        }
        String msg = null;
        try {
            Log2.debug("SFtpClientActivity", "retrieve " + src + "->" + dest.getAbsolutePath());
            sftpSession.channel.get(src, dest.getAbsolutePath(), null);
        } catch (Exception e) {
            Log2.error("SFtpClientActivity", e);
            msg = e.getMessage();
        }
        // A missing local file counts as failure even when get threw nothing, and this localized
        // text replaces any exception message.
        if (!dest.isFile()) {
            msg = BaseActivity.localized("下载失败", "Download failed");
        }
        if (ObjectFormatter.isNotEmpty(msg)) {
            AppUtils.showMessage(this, msg, null);
            return;
        }
        Bundle b = new Bundle();
        b.putString("file", dest.getAbsolutePath());
        b.putString("remote", src);
        // Request code 9 routes the editor's result back to onActivityResult, which uploads the
        // file to "remote".
        AppUtils.launchForResult(this, EditorActivity.class, b, 9);
    }


    @JavascriptInterface
    public void finishForResult() {
        if (sftpSession != null) {
            // Task code 11 runs against the live session in the background before the activity
            // closes; it is skipped when no session was ever built.
            BackgroundRunner.runInBackground(new BrowserTask(this, sftpSession, 11));
        }
        setResult(RESULT_FIRST_USER, new Intent());
        finish();
    }

    /**
     * Shared error path for the JavaScript methods: logs the exception, marks the session closed
     * when the connection is gone, and returns text the page can show.
     */
    public final String describeError(Exception e) {
        Log2.error("SFtpClientActivity", e);
        String message;
        if (e instanceof SftpException) {
            SftpException ex = (SftpException) e;
            // JSch reports a lost connection as a general failure on a closed channel.
            if (ex.id == ChannelSftp.SSH_FX_CONNECTION_LOST || !sftpSession.channel.isConnected()) {
                notifyClosed();
            }
        }
        message = e.getMessage();
        // Exceptions with an empty message fall back to a generic "retry or reconnect" text, so
        // callers always get something to display.
        if (ObjectFormatter.isAnyEmpty(message)) {
            message = BaseActivity.localized("操作失败，请重试或者重新连接", "Operation failed, Please retry or reconnect");
        }
        return message;
    }

    /**
     * 批量下载
     */
    @JavascriptInterface
    public void download2(String itemPath, String[] selectedItems) {
        // Mode 1 of FileDownloadThread; the actual transfer happens on that thread, and this call
        // returns at once.
        new FileDownloadThread(this, itemPath, selectedItems, 1).start();
    }

    /**
     * 下载
     *
     * @param itemPath       下载目录
     * @param selectedItems  文件
     * @param selectedFolder 目录
     */
    @JavascriptInterface
    public String download(String itemPath, String[] selectedItems, String[] selectedFolder) {
        JSONObject json = new JSONObject();
        boolean success = true;
        boolean exists = false;
        String message = "";
        try {
            if (selectedFolder.length > 1) {
                throw new Exception(BaseActivity.localized("只能选择一个文件夹",
                        "Can only select one folder once a time"));
            }
            String curDir = site.getString("store");
            if (ObjectFormatter.isAnyEmpty(curDir)) {
                curDir = new File(AppUtils.externalStorageDir(), "Download")
                        .getAbsolutePath();
            }
            List<String> ret = new ArrayList<>();
            if (selectedFolder.length == 1) {
                // The folder is expanded one level; e.g. folder "logs" holding a.txt plus selected
                // item b.txt gives files ["logs/a.txt", "b.txt"].
                String src = itemPath + "/" + selectedFolder[0];
                FTPFile[] files = sftpSession.listFiles(src);
                for (FTPFile f : files) {
                    // Subfolders are refused because only a flat folder can be described by this
                    // one-level list.
                    if (f.isDirectory()) {
                        throw new Exception(BaseActivity.localized("目录包含子文件夹",
                                "The folder contains sub folder"));
                    }
                    ret.add(selectedFolder[0] + "/" + f.getName());
                }
                File dir = new File(curDir, selectedFolder[0]);
                // "exists" flags a clash with any local target so the page can ask before
                // overwriting.
                if (dir.exists()) {
                    exists = true;
                }
            }
            for (String s : selectedItems) {
                ret.add(s);
                if (new File(curDir, s).exists()) {
                    exists = true;
                }
            }
            json.put("files", new JSONArray(ret));
            json.put("dir", itemPath);
        } catch (Exception e) {
            message = describeError(e);
            success = false;
        }
        try {
            json.put("success", success);
            json.put("message", message);
            json.put("exists", exists);
        } catch (Exception e) {
            Log2.error("SFtpClientActivity", e);
        }
        return json.toString();
    }

    /**
     * 删除任务
     */
    @JavascriptInterface
    public void del2(String itemPath, String[] selectedItems, String[] selectedFolder) {
        // Mode 0 of SftpTaskThread is the delete path; del below only validates the same
        // arguments.
        new SftpTaskThread(this, itemPath, selectedItems, selectedFolder, 0).start();
    }

    /**
     * 删除文件
     *
     * @param itemPath       路径
     * @param selectedItems  选中文件
     * @param selectedFolder 选中文件夹 目前只能删除单个文件夹
     */
    @JavascriptInterface
    public String del(String itemPath, String[] selectedItems, String[] selectedFolder) {
        JSONObject res = new JSONObject();
        String message = Config.defaultMessage();
        boolean success = true;
        try {
            if (selectedItems.length == 0 && selectedFolder.length == 0) {
                throw new Exception(BaseActivity.localized("请选择要删除的文件",
                        "Please select file to remove"));
            }
            if (selectedFolder.length > 1) {
                throw new Exception(BaseActivity.localized("一次只能删除一个文件夹",
                        "Can only remove one folder at a time."));
            }
            if (selectedFolder.length == 1) {
                String src = itemPath + "/" + selectedFolder[0];
                for (FTPFile f : sftpSession.listFiles(src)) {
                    if (f.isDirectory()) {
                        throw new Exception(BaseActivity.localized("目录包含子文件夹",
                                "The folder contains sub folder"));
                    }
                }
            }
        } catch (Exception e) {
            success = false;
            message = describeError(e);
        }
        res.put("success", success);
        res.put("message", message);
        return res.toString();
    }

    /**
     * 上传任务
     */
    @JavascriptInterface
    public void upload(String itemPath, String[] selectedItems, String[] selectedFolder) {
        // Mode 1 of SftpTaskThread, the upload path; it runs on its own thread and reports nothing
        // back through this call.
        new SftpTaskThread(this, itemPath, selectedItems, selectedFolder, 1).start();
    }

    //--------------------------------------------------------------------------------------------
    // impl sftp progress monitor
    //--------------------------------------------------------------------------------------------

    @Override
    public final void init(int op, String src, String dest, long max) {
        transferredBytes = 0;
    }

    @Override
    public final boolean count(long count) {
        // Every chunk is added to the total, but status updates are sent at most once per second
        // using the inherited lastUpdate time.
        transferredBytes += count;
        if (System.currentTimeMillis() - lastUpdate < 1000) {
            return true;
        }
        lastUpdate = System.currentTimeMillis();
        new StatusUpdateThread(this, 0).start();
        // Returning true tells JSch to continue; returning false would cancel the transfer.
        return true;
    }

    @Override
    public final void end() {
    }
}
