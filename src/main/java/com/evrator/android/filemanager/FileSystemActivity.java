/*
 * Shows a browsable listing of external storage in a web page and gives that page file operations
 * through the "jsi" JavaScript bridge. onCreate and onNewIntent read mode, filter and buttons from
 * the launching intent's extras. showLocalDir then fills the localdir.htm template with the root
 * listing and posts it to the handler for loading. Later navigation goes through openDirLocal,
 * which returns JSON for the page to render, and buildFileList builds the entry array in both
 * cases. rootDir, set on every showLocalDir, decides where the ".." entry is left out and which
 * directory counts as root.
 */
package com.evrator.android.filemanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.JavascriptInterface;

import com.evrator.android.util.ui.LocalWebView;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.log.Log2;
import app.util.ObjectFormatter;
import app.web.AppUtils;

import org.apache.commons.io.FileUtils;

/**
 * 文件系统Activity
 */
public class FileSystemActivity extends Activity {
    private static final String TAG = FileSystemActivity.class.getSimpleName();
    LocalWebView webView;
    String sortOrder = "1";
    /**
     * Set from the "mode" extra on each new intent and passed to the page unchanged; MainActivity
     * launches with "view" or "select".
     */
    private String mode = "view";
    private FilterRule filter;
    private String buttons;
    private String rootDir;
    /**
     * Created during construction on the main thread, so posted tasks run there; bridge methods
     * run on a WebView thread and post their page loads here.
     */
    private Handler handler = new Handler();

    /**
     * Sorts the caller's array in place with a FileComparator built on this activity. A ".." entry
     * is put first unless path is the root stored in rootDir. Directories get an empty size
     * string.
     */
    private JSONArray buildFileList(File[] files, String path) throws JSONException {
        JSONArray fileList = new JSONArray();
        Arrays.sort(files, new FileComparator(this));
        // Compared as exact strings, so a path that names the root differently, e.g. with a
        // trailing slash, still gets the ".." row.
        if (!path.equals(this.rootDir)) {
            JSONObject item = new JSONObject();
            item.put("name", "..");
            item.put("size", "");
            item.put("time", "");
            item.put("isdir", true);
            fileList.put(item);
        }
        for (File f : files) {
            JSONObject item = new JSONObject();
            item.put("name", f.getName());
            if (f.isDirectory()) {
                item.put("size", "");
            } else {
                item.put("size", FileSizeFormatter.format(f.length()));
            }
            Date modifyDate = new Date(f.lastModified());
            // lastModified() is epoch milliseconds and 0 when unknown, so an unreadable entry
            // shows the epoch time.
            item.put("time", ObjectFormatter.DATE_TIME_FORMAT.format(modifyDate));
            item.put("isdir", f.isDirectory());
            fileList.put(item);
        }
        return fileList;
    }

    /**
     * 显示本地文件目录
     */
    public void showLocalDir() {
        try {
            String html = AppUtils.readAsset(this, "localdir.htm");
            Map<String, String> data = new HashMap<String, String>();
            File root = AppUtils.externalStorageDir();
            // rootDir must be set before buildFileList runs, because buildFileList compares
            // against it. In the other order the root listing would get a ".." entry.
            this.rootDir = root.getAbsolutePath();
            // listFiles returns null when the directory cannot be read; the empty array still
            // yields a valid listing.
            File[] files = root.listFiles();
            if (files == null) {
                files = new File[0];
            }
            // Serialized to a string because the template map holds only strings; openDirLocal
            // nests the array object instead.
            data.put("data", this.buildFileList(files, this.rootDir).toString());
            data.put("path", this.rootDir);
            // root is the string "true" here, whereas openDirLocal sends a JSON boolean.
            data.put("root", "true");
            data.put("mode", this.mode);
            data.put("buttons", this.buttons);
            handler.post(new LoadPageTask(this, html, data));
        } catch (JSONException e) {
            Log2.error(TAG, e);
        }
    }

    /**
     * Delegates to the FilterRule from the intent; the page passes the current directory and its
     * selected names and receives the returned string.
     */
    @JavascriptInterface
    public String filter(String dir, String[] files, String[] dirs) {
        return this.filter.apply(dir, files, dirs);
    }

    /**
     * Returns RESULT_FIRST_USER with an empty intent, so the caller finds no dir or dirs extras.
     */
    @JavascriptInterface
    public void finishForResult() {
        Intent data = new Intent();
        this.setResult(Activity.RESULT_FIRST_USER, data);
        finish();
    }

    /**
     * The directory path and the selected names go back as separate extras for the caller to
     * combine.
     */
    @JavascriptInterface
    public void finishForResult(String dir, String[] files, String[] dirs) {
        Intent data = new Intent();
        data.putExtra("dir", dir);
        data.putExtra("files", files);
        data.putExtra("dirs", dirs);
        this.setResult(Activity.RESULT_FIRST_USER, data);
        finish();
    }

    @JavascriptInterface
    public String localCreateDir(String path, String name) {
        if (ObjectFormatter.isAnyEmpty(name)) {
            return ResourceUtil.getString(R.string.i18n_item1, "?请输入文件夹名称");
        }
        File directory = new File(path, name);
        // mkdir creates one level only: it fails if the entry already exists or the parent is
        // missing.
        if (!directory.mkdir()) {
            return ResourceUtil.getString(R.string.i18n_item2, "?创建失败");
        }
        return null;
    }

    /**
     * 删除文件和文件夹
     * @param path 源目录
     * @param files 文件列表
     * @param dirs 文件夹列表
     */
    @JavascriptInterface
    public String localDel(String path, String[] files, String[] dirs) {
        boolean bSuccess = true;
        JSONObject result = new JSONObject();
        String message = "";
        try {
            // A failure part-way leaves earlier entries deleted; each name is type-checked first,
            // so a name in the wrong array is skipped.
            for (String s : files) {
                File f = new File(path, s);
                if (f.isFile()) {
                    f.delete();
                }
            }
            for (String d : dirs) {
                File f = new File(path, d);
                if (f.isDirectory()) {
                    // deleteDirectory removes the whole tree and throws IOException on failure,
                    // which stops the remaining deletions and reports failure.
                    FileUtils.deleteDirectory(f);
                }
            }
        } catch (Exception e) {
            Log2.error(TAG, e);
            bSuccess = false;
            message = ResourceUtil.getString(R.string.i18n_item3, "?操作失败");
        }
        // The JSON always carries success and message; message stays empty on success.
        try {
            result.put("success", bSuccess);
            result.put("message", message);
        } catch (JSONException e) {
            Log2.error(TAG, e);
        }
        return result.toString();
    }

    /**
     * 重命名
     * @param path 目录
     * @param oldname 旧名称
     * @param newname 新名称
     * @return 重命名结果提示
     */
    @JavascriptInterface
    public String localRename(String path, String oldname, String newname) {
        // Checks run in order: missing arguments, missing source, existing target, then the rename
        // itself.
        if (!AppUtils.allNotEmpty(path, oldname, newname)) {
            return ResourceUtil.getString(R.string.i18n_item4, "?参数错误");
        }
        File old = new File(path, oldname);
        if (!old.exists()) {
            return ResourceUtil.getString(R.string.i18n_item5, "?文件不存在");
        }
        File newFile = new File(path, newname);
        if (newFile.exists()) {
            return ResourceUtil.getString(R.string.i18n_item6, "?目标文件已存在");
        }
        // Unlike localCreateDir, success also returns a message, so outcomes cannot be told apart
        // by null.
        if (old.renameTo(newFile)) {
            return ResourceUtil.getString(R.string.i18n_item7, "?操作成功");
        } else {
            return ResourceUtil.getString(R.string.i18n_item3, "?操作失败");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.localwebview);
        webView = findViewById(R.id.webview);
        // Registered under "jsi" before the first page load, so the templates can call the
        // @JavascriptInterface methods.
        webView.addJavascriptInterface(this, "jsi");
        // The launch intent goes through onNewIntent, so the first start and later intents share
        // one setup path.
        onNewIntent(this.getIntent());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back presses are consumed, so the hardware back key never closes this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle bundle = intent.getExtras();
        // Each new intent replaces mode, filter and buttons; getExtras must not be null, since the
        // bundle is read without a check.
        this.mode = bundle.getString("mode");
        this.filter = (FilterRule) bundle.getSerializable("filter");
        this.buttons = bundle.getString("buttons");
        this.showLocalDir();
    }

    /**
     * 打开子目录
     * @param current 当前路径
     * @param dir 目录名称
     * @return 文件列表JSONObject
     */
    @JavascriptInterface
    public String openDirLocal(String current, String dir) {
        JSONObject result = new JSONObject();
        boolean bSuccess = true;
        String message = "";
        try {
            File currentDir = new File(current);
            File target;
            // Example: current "/sdcard/Download" with ".." gives "/sdcard"; if that equals
            // rootDir, root is true and the list has no ".." row.
            if (dir.equals("..")) {
                target = currentDir.getParentFile();
            } else {
                target = new File(currentDir, dir);
            }
            // A null listing, or a null parent when ".." is used at the filesystem root, throws
            // inside the try and comes back as success false with the failure message.
            File[] files = target.listFiles();
            // The array is put as a JSON value, so the page receives it nested rather than as a
            // string.
            result.put("data", this.buildFileList(files, target.getAbsolutePath()));
            result.put("path", target.getAbsolutePath());
            result.put("root", target.getAbsolutePath().equals(this.rootDir));
        } catch (Exception e) {
            Log2.error(TAG, e);
            bSuccess = false;
            message = ResourceUtil.getString(R.string.i18n_item3, "?操作失败");
        }
        try {
            result.put("success", bSuccess);
            result.put("message", message);
        } catch (JSONException e) {
            Log2.error(TAG, e);
        }
        return result.toString();
    }

    @JavascriptInterface
    public void setSort(String sort) {
        this.sortOrder = sort;
    }
}
