/*
 * Drives the main web page of the file manager: the saved remote-site list and a built-in FTP
 * server. The page calls the JavaScript-bridge methods, which read and change the site list held
 * by FileManageMainApp and the server settings in its prefs. Most return an empty string or
 * "success" when they work and a localized message when they fail. Page switches fill an asset
 * template into title and then load or reload the page. File pickers are opened with request codes
 * 5, 6 and REQUEST_FILE_SYSTEM, and onActivityResult sends the picked path back to the page
 * through callJs. The ftpServer field keeps the running server, so stopServer can stop it from a
 * page switch, a restart or onDestroy.
 */
package com.evrator.android.filemanager;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evrator.android.util.AdRelativeLayout;
import com.evrator.android.util.FileSystemActivity;
import com.google.android.gms.ads.MobileAds;

import app.receiver.LocaleReceiver;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.ads.AdLoader;

import app.filebrowser.EmbeddedFtpServer;
import app.filebrowser.ModeFilter;

import app.util.ObjectFormatter;
import app.web.AppUtils;
import app.web.BaseActivity;
import app.web.ExitWebActivity;

import app.log.Log2;

import org.apache.ftpserver.FtpServer;

public class FileManageMainActivity extends ExitWebActivity {
    public static final int defaultCode = 0;

    public FileManageMainApp app = null;

    public EmbeddedFtpServer ftpServer = null;

    public FileManageMainActivity() {
        this.lastBackPress = 0L;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The app reference is taken before the superclass setup runs. A failure in the ads SDK
        // initialisation is only logged and does not stop creation.
        this.app = (FileManageMainApp) getApplication();

        try {
            MobileAds.initialize(this);
        } catch (Exception ex) {
            Log2.error("a", ex);
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        stopServer();
        // The receiver is registered only by ftpService, so the platform's
        // IllegalArgumentException for an unregistered receiver is expected here and ignored.
        try {
            unregisterReceiver(this.networkReceiver);
        } catch (IllegalArgumentException ex) {
            // not registered: the server page was not opened
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        // On Android 11 and later, if the app lacks all-files access, the settings screen for that
        // permission is opened with request code 3. Page setup continues without waiting for the
        // answer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager()) {
                Uri packageUri = Uri.parse("package:com.evrator.android.filemanager");
                Intent in = new Intent("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION", packageUri);
                startActivityForResult(in, 3);
            }
        }

        super.onNewIntent(intent);

        // Returning to the site list always stops a running FTP server first. The ad banner is
        // then shown with closing disabled.
        stopServer();

        this.title = AppUtils.fillTemplate(
                AppUtils.readAsset(this, "ftplist.htm"), null, false
        );

        super.onNewIntent(intent);

        AdRelativeLayout adview = findViewById(R.id.adslot);
        adview.setAllowClose(false);
        AdLoader.show(this, adview);
    }

    /**
     * Registered for connectivity changes only while the server page is shown, from ftpService
     * until ftpServiceBack or onDestroy.
     */
    public final LocaleReceiver networkReceiver = new LocaleReceiver(this, 2);

    @JavascriptInterface
    public void connect(String id) {
        Bundle b = new Bundle();
        b.putString("index", id);

        // id is the site's position in the list, and a non-numeric id throws. The types "ftp" and
        // "ftps" (any case) open FtpClientActivity. Any other type, including a missing one, opens
        // SFtpClientActivity, because "ftp".equalsIgnoreCase(null) is false.
        final JSONObject s = this.app.loadSites().getJSONObject(Integer.parseInt(id));
        String type = s.getString("type");

        Intent intent;
        if ("ftp".equalsIgnoreCase(type) || "ftps".equalsIgnoreCase(type)) {
            intent = new Intent();
            intent.setClass(this, FtpClientActivity.class);
        } else {
            intent = new Intent();
            intent.setClass(this, SFtpClientActivity.class);
        }

        intent.putExtras(b);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        startActivity(intent);
    }

    @JavascriptInterface
    public String getSites() {
        return this.app.loadSites().toJSONString();
    }

    @JavascriptInterface
    public String getIp() {
        return this.app.getWifiIp();
    }

    @JavascriptInterface
    public String getSite(int index) {
        // An index outside the list throws instead of returning null.
        return this.app.loadSites().getJSONObject(index).toJSONString();
    }

    /**
     * Creates the directory and any missing parents, then reports whether the path is now a
     * directory. The result is false when the path names an existing file or creation failed.
     */
    @JavascriptInterface
    public boolean checkDirectory(String path) {
        File dir = new File(path);
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }

        dir = new File(path);

        return dir.isDirectory();
    }

    @JavascriptInterface
    public void fileSystem() {
        // Nothing opens when Log2.checkPermission fails.
        if (!Log2.checkPermission(this)) {
            return;
        }

        Bundle b = new Bundle();
        b.putString("mode", "view");
        AppUtils.launchForResult(this, FileSystemActivity.class, b, ActivityRequests.REQUEST_FILE_SYSTEM);
    }

    @JavascriptInterface
    public void saveFtps(String ftps) {
        // Stored as given. Readers treat it as enabled only when it equals "true" ignoring case.
        this.app.putPref("ftps", ftps);
    }

    @JavascriptInterface
    public void saveRootDir(String rootDir) {
        // An empty value is ignored, so the previous root directory stays in effect.
        if (ObjectFormatter.isNotEmpty(rootDir)) {
            this.app.putPref("root_dir", rootDir);
        }
    }

    /**
     * formData holds port, username and password in that order. Ports from 1024 through 65535 are
     * accepted: "80" returns the lower-bound message, and "2121" is stored. Nothing is stored
     * unless the port passes, so the later parseInt in startServer always gets a number.
     */
    @JavascriptInterface
    public String saveServerInfo(String[] formData) {
        String port = formData[0];
        String username = formData[1];
        String password = formData[2];

        int portI;
        try {
            portI = Integer.parseInt(port);
        } catch (Exception ex) {
            return BaseActivity.localized("端口不正确", "Port number not correct");
        }

        if (portI < 1024) {
            return BaseActivity.localized("端口号必须大于1024", "Port number must greater than 1024");
        }
        if (portI > 65535) {
            return BaseActivity.localized("端口号不能大于65535", "Port number cannot greater than 65535");
        }

        this.app.putPref("port", port);
        this.app.putPref("username", username);
        this.app.putPref("password", password);

        return "";
    }

    @JavascriptInterface
    public void selectRootDir() {
        Bundle b = new Bundle();
        b.putSerializable("filter", new ModeFilter(0));
        b.putString("mode", "select");

        b.putString("buttons", "create_dir");

        AppUtils.launchForResult(this, FileSystemActivity.class, b, 5);
    }

    @JavascriptInterface
    public void selectDir() {
        Bundle b = new Bundle();
        b.putSerializable("filter", new ModeFilter(3));
        b.putString("mode", "select");

        b.putString("buttons", "create_dir");

        AppUtils.launchForResult(this, FileSystemActivity.class, b, ActivityRequests.REQUEST_FILE_SYSTEM);
    }

    @JavascriptInterface
    public void selectFile() {
        Bundle b = new Bundle();
        b.putSerializable("filter", new ModeFilter(2));
        b.putString("mode", "select");

        AppUtils.launchForResult(this, FileSystemActivity.class, b, 6);
    }

    /**
     * Returns a localized message when WLAN is off or no IP is found, and null once the page has
     * switched. Each call registers networkReceiver and sets keep-screen-on, and ftpServiceBack
     * undoes both.
     */
    @JavascriptInterface
    public String ftpService() {
        if (!this.app.isWifiConnected()) {
            return BaseActivity.localized("需要先开启无线连接", "Please turn on WLAN connection first");
        }

        String ip = this.app.getWifiIp();
        if (ObjectFormatter.isAnyEmpty(ip)) {
            return BaseActivity.localized("没有获取到本机IP地址", "Failed to get local ip address");
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(this.networkReceiver, filter);

        addFlagKeepScreenOn();

        this.title = AppUtils.fillTemplate(
                AppUtils.readAsset(this, "ftpserver.htm"), null, false
        );

        super.reload();

        return null;
    }

    @JavascriptInterface
    public void ftpServiceBack() {
        // Throws IllegalArgumentException if called without a prior successful ftpService, because
        // the receiver would not be registered.
        unregisterReceiver(this.networkReceiver);

        clearFlagKeepScreenOn();

        showFtpList();
    }

    @JavascriptInterface
    public String getFtpServiceInfo() {
        JSONObject r = new JSONObject();

        String ip = this.app.getWifiIp();
        r.put("wifi", this.app.getWifiSsid());
        r.put("ipaddr", ip);

        r.put("port", this.app.prefs.getString("port", "2121"));
        r.put("username", this.app.prefs.getString("username", "admin"));
        r.put("password", this.app.prefs.getString("password", "12345"));
        r.put("ftps", "true".equalsIgnoreCase(this.app.prefs.getString("ftps", "false")));
        File sdcard = Environment.getExternalStorageDirectory();
        String sdcardPath = sdcard != null ? sdcard.getAbsolutePath() : "/";
        r.put("root_dir", this.app.prefs.getString("root_dir", sdcardPath));

        return r.toJSONString();
    }

    @JavascriptInterface
    public void showFtpList() {
        this.title = AppUtils.fillTemplate(AppUtils.readAsset(this, "ftplist.htm"), null, false);
        loadPage();
    }

    @JavascriptInterface
    public String startServer() {
        // A previous server is stopped first, so only one instance is kept in ftpServer.
        stopServer();

        if (!this.app.isWifiConnected()) {
            return BaseActivity.localized("需要先开启WLAN连接", "Please turn on WIFI first");
        }

        String port = this.app.prefs.getString("port", "2121");
        String username = this.app.prefs.getString("username", "admin");
        String password = this.app.prefs.getString("password", "12345");
        String ftps = this.app.prefs.getString("ftps", "false");
        String ip = this.app.getWifiIp();
        File sdcard = Environment.getExternalStorageDirectory();
        String sdcardPath = sdcard != null ? sdcard.getAbsolutePath() : "/";
        String rootDir = this.app.prefs.getString("root_dir", sdcardPath);
        Integer portInt = Integer.parseInt(port);
        boolean useFtps = "true".equalsIgnoreCase(ftps);

        EmbeddedFtpServer server = new EmbeddedFtpServer();
        server.username = username;
        server.password = password;
        server.host = ip;
        server.port = portInt;
        server.useSsl = useFtps;
        server.homeDirectory = rootDir;
        // The field is set before startServer, so stopServer can reach the object even after a
        // failed start. A failure is logged and passed to the page's "error" callback, and the
        // method still returns an empty string.
        this.ftpServer = server;
        try {
            server.startServer();
        } catch (Exception e) {
            Log2.error("FileManageMainActivity", e);
            callJs("error", e.getMessage());
        }

        return "";
    }

    @JavascriptInterface
    public String stopServer() {
        EmbeddedFtpServer ftpServer = this.ftpServer;
        if (ftpServer != null) {
            try {
                FtpServer server = ftpServer.server;
                if (server != null) {
                    server.stop();
                }
            } catch (Exception ex) {
                Log2.error("FileManageMainActivity", ex);
            }
        }

        return "";
    }

    @JavascriptInterface
    public void modify(String index) {
        // Parsing and reformatting turns the index into a plain number, so "07" becomes "7". A
        // non-numeric value throws before the form opens.
        int i = Integer.parseInt(index);

        Map<String, String> data = new HashMap<String, String>();
        data.put("index", String.valueOf(i));
        this.title = AppUtils.fillTemplate(AppUtils.readAsset(this, "ftpadd.htm"), data, false);
        loadPage();
    }

    @JavascriptInterface
    public void create() {
        Map<String, String> data = new HashMap<String, String>();
        // -1 tells save to append a new site. The store directory defaults to Download under
        // external storage, which is created if missing.
        data.put("index", "-1");

        File publicDir = AppUtils.externalStorageDir();
        File downloadDir = new File(publicDir, "Download");
        if (!downloadDir.isDirectory()) {
            downloadDir.mkdirs();
        }
        data.put("store_dir", downloadDir.getAbsolutePath());

        this.title = AppUtils.fillTemplate(AppUtils.readAsset(this, "ftpadd.htm"), data, false);
        loadPage();
    }

    @JavascriptInterface
    public String save(String index, String name, String addr, String port, String username, String password, String storeDir, String type, String passwordType, String keyFile) {
        JSONObject info = new JSONObject();
        info.put("name", name);
        info.put("addr", addr);
        info.put("port", port);
        info.put("username", username);
        info.put("password", password);
        info.put("store", storeDir);
        info.put("type", type);
        info.put("password_type", passwordType);
        info.put("key_file", keyFile);

        FileManageMainApp app = this.app;
        // Any index other than -1 replaces that entry, and an index outside the list throws. The
        // in-memory list has already changed when saveSites reports failure.
        int i = Integer.parseInt(index);
        // -1 adds a new site, otherwise the site at that index is replaced
        if (i == -1) {
            app.loadSites().add(info);
        } else {
            app.loadSites().set(i, info);
        }
        if (!app.saveSites()) {
            return BaseActivity.localized("保存失败", "Save failed");
        }

        return "success";
    }

    @JavascriptInterface
    public String setTop(String id) {
        if (ObjectFormatter.isAnyEmpty(id)) {
            return BaseActivity.localized("请选择要置顶的记录", "Please select item to top");
        }

        // id is a comma-separated list of positions, and any non-numeric entry throws.
        String[] idArr = id.split(",");
        FileManageMainApp app = this.app;
        List<Integer> idx = new ArrayList<Integer>();

        for (String s : idArr) {
            idx.add(Integer.parseInt(s));
        }

        JSONArray sites = app.loadSites();
        JSONArray newSites = new JSONArray();
        int top = 0;

        // Picked entries are inserted at the front in their original order, and the rest follow.
        // For [A,B,C,D] with "2,3", C is inserted at 0 and D at 1, giving [C,D,A,B].
        for (int i = 0; i < sites.size(); i++) {
            if (!idx.contains(i)) {
                newSites.add(sites.get(i));
            } else {
                newSites.add(top++, sites.get(i));
            }
        }

        // The rebuilt list replaces the app's cached list before saving, so the page sees the new
        // order even if the write fails.
        app.sites = newSites;
        if (!app.saveSites()) {
            return BaseActivity.localized("保存失败", "Save failed");
        }

        return "success";
    }

    @JavascriptInterface
    public String del(String id) {
        if (ObjectFormatter.isAnyEmpty(id)) {
            return BaseActivity.localized("请选择要删除的记录", "Please select item to delete");
        }

        String[] idArr = id.split(",");
        FileManageMainApp app = this.app;
        List<Integer> idx = new ArrayList<Integer>();

        for (String s : idArr) {
            idx.add(Integer.parseInt(s));
        }

        JSONArray sites = app.loadSites();
        JSONArray newSites = new JSONArray();

        // Positions not in the list are dropped, and unknown or repeated ids have no effect. For
        // [A,B,C] with "1", the result is [A,C].
        for (int i = 0; i < sites.size(); i++) {
            if (!idx.contains(i)) {
                newSites.add(sites.get(i));
            }
        }

        app.sites = newSites;
        if (!app.saveSites()) {
            return BaseActivity.localized("保存失败", "Save failed");
        }

        return "success";
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without data, whatever the request, are ignored.
        if (data == null) {
            return;
        }

        if (requestCode == ActivityRequests.REQUEST_FILE_SYSTEM) {
            String dir = data.getStringExtra("dir");
            String[] dirs = data.getStringArrayExtra("dirs");
            // Only a selection of exactly one subfolder is passed on, joined as dir + "/" + name.
            if (dirs != null && dirs.length == 1) {
                try {
                    callJs("set_store_dir", dir + "/" + dirs[0]);
                } catch (Exception ex) {
                    Log2.error("FileManageMainActivity", ex);
                }
            }
        } else if (requestCode == 5) {
            String dir = data.getStringExtra("dir");
            String[] dirs = data.getStringArrayExtra("dirs");
            // The root-folder picker falls back to the current folder when zero or several
            // subfolders are picked.
            String rootDir = dir;
            if (dirs != null && dirs.length == 1) {
                rootDir = rootDir + "/" + dirs[0];
            }
            try {
                callJs("set_store_dir", rootDir);
            } catch (Exception ex) {
                Log2.error("FileManageMainActivity", ex);
            }
        } else if (requestCode == 6) {
            String dir = data.getStringExtra("dir");
            String[] files = data.getStringArrayExtra("files");
            // Exactly one key file must be selected, otherwise the page is not updated.
            if (files != null && files.length == 1) {
                try {
                    callJs("set_key_file", dir + "/" + files[0]);
                } catch (Exception ex) {
                    Log2.error("FileManageMainActivity", ex);
                }
            }
        }
    }
}
