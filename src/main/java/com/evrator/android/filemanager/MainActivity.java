/*
 * Drives the main screen, a WebView whose templates (the FTP site list, the add/edit form and the
 * FTP service page) call back into this activity through the "jsi" bridge. Saved sites live in
 * MainApp; bridge methods read or change them there and show pages by posting LoadPageTask with a
 * template and a string map to the handler. Directory picking goes out to FileSystemActivity and
 * comes back in onActivityResult as a script call on the page. The embedded FTP server is held in
 * ftpServer and configured from stored preferences in startServer. It is started and stopped on
 * separate threads, and every new intent stops it before the site list reloads.
 */
package com.evrator.android.filemanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.evrator.android.util.CommonUtil;
import com.evrator.android.util.ui.LocalWebView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.filebrowser.EmbeddedFtpServer;
import app.log.Log2;
import app.util.ObjectFormatter;
import app.web.AppUtils;

/**
 * 程序主界面对应的Activity
 */
public class MainActivity extends Activity {
    static final String TAG = MainActivity.class.getSimpleName();
    LocalWebView webView;
    /**
     * Replaced on each startServer; the start and stop threads receive this activity.
     */
    EmbeddedFtpServer ftpServer;
    private Handler handler = new Handler();
    private MainApp app;
    /**
     * Time of the last back press that showed the exit toast; it starts at 0, so the first press
     * always shows it.
     */
    private long lastBackPressTime;

    /**
     * 上报异常
     * @param msg 异常信息
     */
    final void reportFtpError(String msg) {
        // JSONObject.quote escapes the message into a JavaScript string literal, so quotes or
        // newlines in msg cannot break the error(...) call.
        String script = "javascript:error(" + JSONObject.quote(msg) + ")";
        Log2.info(TAG, "ftpServerError" + script);
        // Posted so the script runs on the handler's thread, whichever thread reported the error.
        handler.post(new ErrorPageTask(this, script));
    }

    /**
     * 连接指定的FTP站点
     * @param index FTP站点的索引ID
     */
    @JavascriptInterface
    public void connect(String index) {
        final Bundle bundle = new Bundle();
        bundle.putString("index", index);
        JSONObject server;
        String type;
        try {
            // index is the position in MainApp's list; an out-of-range position or a record
            // without "type" throws JSONException and nothing opens.
            server = app.getServers().getJSONObject(Integer.parseInt(index));
            type = server.getString("type");
        } catch (JSONException e) {
            Log2.error(TAG, e);
            return;
        }
        // Any type other than "ftp" opens the SFTP client; both receive only the index in the
        // bundle.
        if ("ftp".equals(type)) {
            CommonUtil.startActivity(this, FtpClientActivity.class, bundle);
        } else {
            CommonUtil.startActivity(this, SFtpClientActivity.class, bundle);
        }
    }

    /**
     * 显示新增/修改界面
     */
    @JavascriptInterface
    public void create() {
        Map<String, String> data = new HashMap<String, String>();
        // -1 marks a new record; save passes it on, and MainApp appends instead of replacing.
        data.put("index", "-1");
        data.put("data", "");
        File root = AppUtils.externalStorageDir();
        // New records default to a Download folder under external storage.
        data.put("store_dir", new File(root, "Download").getAbsolutePath());
        String html = AppUtils.readAsset(this, "ftpadd.htm");
        handler.post(new LoadPageTask(this, html, data));
    }

    /**
     * 删除FTP站点相关信息
     * @param index 删除的索引号
     * @return 状态提示
     */
    @JavascriptInterface
    public String del(String index) {
        if (ObjectFormatter.isAnyEmpty(index)) {
            return ResourceUtil.getString(R.string.i18n_item24, "?请选择要删除的记录");
        }
        // The page sends comma-separated positions, e.g. "0,2"; MainApp removes them highest
        // first.
        String[] indexes = index.split(",");
        app.removeServers(indexes);
        return "success";
    }

    @JavascriptInterface
    public String encode(String origin) {
        // Uses the same app-wide encoding that MainApp applies to the saved site list.
        return app.encode(origin);
    }

    @JavascriptInterface
    public void fileSystem() {
        Bundle bundle = new Bundle();
        // View mode sends no filter or buttons extras; the result arrives in onActivityResult
        // under the same request code that selectDir uses.
        bundle.putString("mode", "view");
        AppUtils.launchForResult(this, FileSystemActivity.class, bundle, ActivityRequests.REQUEST_FILE_SYSTEM);
    }

    /**
     * 创建并显示FTP服务停止/开启界面
     * @return error提示信息
     */
    @JavascriptInterface
    public String ftpService() {
        // WLAN is checked first, then the IP address; each failure returns a message and no page
        // is loaded.
        if (!app.isWifiConnected()) {
            return ResourceUtil.getString(R.string.i18n_item25, "?需要先开启WLAN连接");
        }
        String ipaddr = app.getWifiIp();
        if (ObjectFormatter.isAnyEmpty(ipaddr)) {
            return ResourceUtil.getString(R.string.i18n_item29, "?没有获取到本机IP地址");
        }
        Map<String, String> data = new HashMap<String, String>();
        data.put("wifi", app.getWifiSsid());
        data.put("ipaddr", ipaddr);
        // Unset preferences fall back to port 2121 and fixed default credentials, the same
        // defaults startServer uses.
        data.put("port", app.getPref("port", "2121"));
        data.put("username", app.getPref("username", "admin"));
        data.put("password", app.getPref("password", "12345"));
        String html = AppUtils.readAsset(this, "ftpserver.htm");
        handler.post(new LoadPageTask(this, html, data));
        // null tells the page that the service view was queued.
        return null;
    }

    @JavascriptInterface
    public String getIp() {
        return app.getWifiIp();
    }

    @JavascriptInterface
    public void modify(String index) {
        int idx = Integer.parseInt(index);
        Map<String, String> data = new HashMap<String, String>();
        data.put("index", String.valueOf(idx));
        try {
            // A position outside the list throws JSONException, and the form falls back to a blank
            // new record.
            JSONObject server = app.getServers().getJSONObject(idx);
            data.put("data", server.toString());
        } catch (JSONException e) {
            Log2.error(TAG, e);
            this.create();
            return;
        }
        String html = AppUtils.readAsset(this, "ftpadd.htm");
        handler.post(new LoadPageTask(this, html, data));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result with exactly one selected directory updates the store directory.
        // finishForResult() with no extras leaves dirs null, so it is ignored, as is a cancelled one.
        if (requestCode == ActivityRequests.REQUEST_FILE_SYSTEM && data != null) {
            String dir = data.getStringExtra("dir");
            String[] dirs = data.getStringArrayExtra("dirs");
            if (dirs == null || dirs.length != 1) {
                return;
            }
            try {
                // Example: dir "/sdcard" with dirs ["Music"] gives set_store_dir("/sdcard/Music");
                // resultCode is not checked.
                String script = "javascript:set_store_dir(" + JSONObject.quote(dir + "/" + dirs[0]) + ")";
                webView.loadUrl(script);
            } catch (Exception e) {
                Log2.error(TAG, e);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // app must be set before onNewIntent, which uses it for the server list and ads.
        app = (MainApp) this.getApplication();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.localwebview);
        webView = findViewById(R.id.webview);
        webView.addJavascriptInterface(this, "jsi");
        onNewIntent(this.getIntent());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Two presses within 5000 ms exit, while a slower second press shows the toast again
            // and restarts the window; presses at 0 s and 3 s exit, presses at 0 s and 6 s do not.
            if (System.currentTimeMillis() - lastBackPressTime > 5000) {
                Toast.makeText(getApplicationContext(), getString(R.string.exit_message), Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent stops any running server before the list replaces the page.
        stopServer();
        this.showFtpList();
        app.showAd(handler, this, R.id.adsMogoView_parent);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 保存FTP信息
     * @param index 索引号
     * @param name 名称
     * @param addr FTP地址
     * @param port FTP端口号
     * @param username 用户名
     * @param password 密码
     * @param store 存储目录
     * @param type 类型
     * @return 提示信息
     */
    @JavascriptInterface
    public String save(String index, String name, String addr, String port,
                       String username, String password, String store, String type) {
        try {
            JSONObject server = new JSONObject();
            server.put("name", name);
            server.put("addr", addr);
            server.put("port", port);
            server.put("username", username);
            server.put("password", password);
            server.put("store", store);
            server.put("type", type);
            // "-1" appends and any other number replaces that position; a non-number throws
            // NumberFormatException.
            app.saveServer(Integer.parseInt(index), server);
            return "success";
        } catch (JSONException e) {
            Log2.error(TAG, e);
            // On JSON errors the page receives the exception text instead of "success".
            return e.getMessage();
        }
    }

    /**
     * 保存FTP服务端登录信息
     * @param args 端口号,用户名,密码
     * @return 保存结果提示
     */
    @JavascriptInterface
    public String saveServerInfo(String[] args) {
        // args must hold port, username and password in that order; fewer than three entries
        // throws.
        String port = args[0];
        String username = args[1];
        String password = args[2];
        Integer intPort;
        try {
            intPort = Integer.parseInt(port);
        } catch (Exception e) {
            return ResourceUtil.getString(R.string.i18n_item26, "?端口不正确");
        }
        // Accepted ports are 1024 to 65535 inclusive, e.g. "2121" passes and "80" is rejected; the
        // text is stored, not the parsed number.
        if (intPort < 1024) {
            return ResourceUtil.getString(R.string.i18n_item27, "?端口号必须大于1024");
        }
        if (intPort > 65535) {
            return ResourceUtil.getString(R.string.i18n_item28, "?端口号不能大于65535");
        }
        app.putPref("port", port);
        app.putPref("username", username);
        app.putPref("password", password);
        // An empty string means saved; any other return value is a message for the page.
        return "";
    }

    /**
     * 显示目录选择
     */
    @JavascriptInterface
    public void selectDir() {
        Bundle bundle = new Bundle();
        // Select mode passes a DirectoryFilter and asks the page for a create-folder button; the
        // chosen directory returns to onActivityResult.
        bundle.putSerializable("filter", new DirectoryFilter());
        bundle.putString("mode", "select");
        bundle.putString("buttons", "create_dir");
        AppUtils.launchForResult(this, FileSystemActivity.class, bundle, ActivityRequests.REQUEST_FILE_SYSTEM);
    }

    /**
     * 显示FTP列表
     */
    @JavascriptInterface
    public void showFtpList() {
        Map<String, String> data = new HashMap<String, String>();
        data.put("data", app.getServers().toString());
        String html = AppUtils.readAsset(this, "ftplist.htm");
        handler.post(new LoadPageTask(this, html, data));
    }

    /**
     * 开启FTP服务
     * @return 提示信息
     */
    @JavascriptInterface
    public String startServer() {
        // Any existing server is stopped before a new one replaces ftpServer.
        this.stopServer();
        if (!app.isWifiConnected()) {
            return ResourceUtil.getString(R.string.i18n_item25, "?需要先开启WLAN连接");
        }
        // Same defaults that ftpService shows, so the page and the server agree when nothing has
        // been saved.
        String port = app.getPref("port", "2121");
        String username = app.getPref("username", "admin");
        String password = app.getPref("password", "12345");
        String host = app.getWifiIp();
        ftpServer = new EmbeddedFtpServer();
        ftpServer.username = username;
        ftpServer.password = password;
        ftpServer.host = host;
        // valueOf throws if the stored port is not a number; saveServerInfo stores only ports it
        // could parse.
        ftpServer.port = Integer.valueOf(port);
        // The old constructor took no root folder: serve the storage root, the program's default.
        ftpServer.homeDirectory = AppUtils.externalStorageDir().getAbsolutePath();
        // Starting runs on its own thread, so this returns "" before the server is up.
        new StartServerThread(this).start();
        return "";
    }

    /**
     * 关闭FTP服务
     * @return 提示信息
     */
    @JavascriptInterface
    public String stopServer() {
        // Stopping runs on a separate thread and leaves ftpServer set; if no server was ever
        // started, nothing happens.
        if (ftpServer != null) {
            new StopServerThread(this).start();
        }
        return "";
    }
}
