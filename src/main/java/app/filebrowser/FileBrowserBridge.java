/*
 * Base web activity for browsing a remote site: JavaScript in the page calls its exported methods
 * to connect, open folders, set the sort order, cancel, open the download folder or pick local
 * files, and it replies through callJs. onNewIntent stores the site index from the extras and
 * fills the ftpdir.htm template with action connect; notifyClosed refills it with action closed
 * and reloads the page. toJsonList sorts a listing with SortComparator under sortMode and builds
 * one JSON row per entry. The volatile fields are shared with worker threads, which set
 * currentFile and transferMode for progress reports.
 */
package app.filebrowser;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evrator.android.filemanager.ActivityRequests;
import com.evrator.android.filemanager.FileManageMainApp;
import com.evrator.android.filemanager.R;
import com.evrator.android.util.AdRelativeLayout;
import com.evrator.android.util.FileSystemActivity;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import app.ads.AdLoader;
import app.font.TaggedHolder;
import app.log.Log2;
import app.transfer.FtpSession;
import app.util.BackgroundRunner;
import app.util.ObjectFormatter;
import app.web.AppUtils;
import app.web.BaseActivity;
import app.web.WebActivity;

import org.apache.commons.net.ftp.FTPFile;

/**
 * 文件浏览器父类
 */
public abstract class FileBrowserBridge extends WebActivity {
  /**
   * Set in onCreate before the base class's onCreate runs; downloadFolder reads the site list
   * through it.
   */
  public FileManageMainApp app;

  public JSONObject site;

  /**
   * index is the site's position as a string, taken from the intent extras and parsed in
   * downloadFolder; sortMode, default "1", is read by SortComparator on every comparison and is
   * meant to hold "1" to "6".
   */
  public String index, sortMode = "1";// 文件排序模式

  /**
   * Absolute path of the local file being sent, set and cleared per file by FtpOperationThread and
   * read by TransferStatusThread; volatile so those threads see each other's writes.
   */
  public volatile String currentFile;// 当前上传下载的文件

  /**
   * Set by cancelOp from a JavaScript call; volatile so the write is visible to other threads
   * without locking.
   */
  public volatile boolean cancelled = false;// 终止操作

  /**
   * FtpOperationThread sets 2 while uploading and puts back 0 at the end; TransferStatusThread
   * reports only while it is above 0.
   */
  public volatile int transferMode = 0;// 1-下载 2上传

  public String ftpDir;

  public FileBrowserBridge() {
    new Handler();
  }

  public abstract JSONObject buildJson(String dir);

  public abstract JSONObject buildDefaultJson();

  /**
   * 格式化文件大小
   */
  public static String formatSize(long size) {
    // Integer-divides by 1000, then puts a comma every three digits by reversing the string, so
    // 1,234,567 becomes "1234", reversed "4321", grouped "432,1" and reversed back to "1,234KB";
    // values under 1000 give "0KB".
    String s = String.valueOf(size / 1000);
    s = new StringBuilder(s).reverse().toString();
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < s.length(); i++) {
      if (i % 3 == 0 && i != 0) sb.append(',');
      sb.append(s.charAt(i));
    }
    return sb.reverse().toString() + "KB";
  }

  public static String formatPercent(float p) {
    // Rounds to a whole number with no percent sign, so 49.6 gives "50".
    return String.format("%.0f", p);
  }

  public volatile long lastUpdate = 0;

  public final JSONArray toJsonList(FTPFile[] ftpFiles) {
    JSONArray list = new JSONArray();
    // Sorts the caller's array in place with the FTP branch of SortComparator, so the current
    // sortMode decides the row order.
    Arrays.sort(ftpFiles, new SortComparator(this, 0));
    for (FTPFile f : ftpFiles) {
      // Only the "." entry is dropped; ".." stays in the list.
      if (f.getName().equals(".")) continue;
      JSONObject obj = new JSONObject();
      obj.put("name", f.getName());
      if (f.isDirectory()) obj.put("size", "");
      else {
        long size = f.getSize();
        String s = null;
        // Folders get an empty size; files take the largest unit that fits, GB and MB with two
        // decimals, plain bytes below 1024 and KB otherwise, so 1536 bytes becomes "1.50KB".
        if (size >= FtpSession.GIGABYTE) {
          s = String.format("%.2f", size * 1.0f / FtpSession.GIGABYTE) + "GB";
        } else if (size >= FtpSession.MEGABYTE) {
          s = String.format("%.2f", size * 1.0f / FtpSession.MEGABYTE) + "MB";
        } else if (size < 1024) {
          s = size + "Bytes";
        } else {
          s = String.format("%.2f", size * 1.0f / 1024) + "KB";
        }
        obj.put("size", s);
      }
      obj.put("time", ObjectFormatter.DATE_TIME_FORMAT.format(f.getTimestamp().getTime()));
      obj.put("isdir", f.isDirectory());
      list.add(obj);
    }
    return list;
  }

  public final void notifyClosed() {
    String template = AppUtils.readAsset(this, "ftpdir.htm");
    Map<String, String> map = new HashMap<String, String>();
    map.put("action", "closed");
    title = AppUtils.fillTemplate(template, map, false);
    loadPage();
  }

  @JavascriptInterface
  public void downloadFolder() {
    try {
      // index must parse as an integer naming an entry of the site list; a missing or bad value
      // throws and is only logged by the catch below.
      JSONObject obj = app.loadSites().getJSONObject(Integer.parseInt(index));
      String dir = obj.getString("store");
      // With an empty store path nothing happens and JavaScript gets no reply.
      if (ObjectFormatter.isNotEmpty(dir)) {
        File rootFile = new File(dir);
        if (!rootFile.isDirectory()) {
          rootFile.mkdirs();
        }
        // Checked again because mkdirs can fail; only an existing folder is opened in view mode,
        // otherwise the page shows a not-exists message.
        if (rootFile.isDirectory()) {
          Bundle bd = new Bundle();
          bd.putString("mode", "view");
          bd.putString("workDir", rootFile.getAbsolutePath());
          AppUtils.launchForResult(this, FileSystemActivity.class, bd, ActivityRequests.REQUEST_FILE_SYSTEM);
        } else callJs("message",
            BaseActivity.localized("\u4E0B\u8F7D\u76EE\u5F55" + dir + "\u4E0D\u5B58\u5728",
                "Download folder " + dir + " not exists"));
      }
    } catch (Exception e) {
      Log2.error("c", e);
    }
  }

  @JavascriptInterface
  public void connect() {
    showMask();
    BackgroundRunner.runInBackground(new TaggedHolder(this, 14));
  }

  @JavascriptInterface
  public void openDir(String dir) {
    showMask();
    BackgroundRunner.runInBackground(new BrowserTask(this, dir, 10));
  }

  @JavascriptInterface
  public void cancelOp() {
    cancelled = true;
  }

  @JavascriptInterface
  public void selectFile() {
    Bundle bd = new Bundle();
    // The chosen files come back through onActivityResult, which hands them to JavaScript as an
    // upload.
    bd.putSerializable("filter", new ModeFilter(1));
    bd.putString("mode", "select");
    AppUtils.launchForResult(this, FileSystemActivity.class, bd, ActivityRequests.REQUEST_FILE_SYSTEM);
  }

  @JavascriptInterface
  public void setSort(String type) {
    // Stored without checking; the new order takes effect the next time a listing is sorted.
    sortMode = type;
  }

  @Override
  public final void onNewIntent(Intent intent) {
    Bundle bd = intent.getExtras();
    index = bd.getString("index");
    String template = AppUtils.readAsset(this, "ftpdir.htm");
    Map<String, String> map = new HashMap<String, String>();
    map.put("action", "connect");
    title = AppUtils.fillTemplate(template, map, false);
    super.onNewIntent(intent);
    AdRelativeLayout adslot = findViewById(R.id.adslot);
    adslot.setAllowClose(false);
    AdLoader.show(this, adslot);
  }

  @Override
  public final boolean handleBack() {
    return true;
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    app = (FileManageMainApp) getApplication();
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // REQUEST_FILE_SYSTEM is shared by downloadFolder and selectFile, so both results take this upload
    // path. A chooser left without a result answers nothing.
    if (requestCode == ActivityRequests.REQUEST_FILE_SYSTEM && data != null) {
      String dir = data.getStringExtra("dir");
      String[] files = data.getStringArrayExtra("files");
      String[] dirs = data.getStringArrayExtra("dirs");
      // Both arrays must be present and at least one must be non-empty, otherwise JavaScript is
      // not called.
      if (files != null && dirs != null && (files.length > 0 || dirs.length > 0)) {
        JSONObject o = new JSONObject();
        try {
          o.put("dir", dir);
          JSONArray p = new JSONArray();
          for (String s : files) p.add(s);
          o.put("files", p);
          p = new JSONArray();
          for (String s : dirs) p.add(s);
          o.put("dirs", p);
          String key = null;
          synchronized (this) {
            // Only the key returned by stashArguments is passed to JavaScript, not the JSON text
            // itself.
            key = stashArguments(o.toJSONString());
          }
          callJs("upload", key);
        } catch (Exception e) {
          Log2.error("c", e);
        }
      }
    }
  }
}
