/*
 * Tests FileManageMainActivity end to end on a device with mounted storage, granted permissions,
 * and Wi-Fi on the loopback address. start builds the activity and finds its WebView. Each test
 * then calls the methods the page would call and checks the page loaded, the script sent, started
 * intents, toasts, dialogs and files. The FTP server tests also connect with Apache Commons Net
 * clients to a port from Device.freePort. tearDown stops any running server so its port is
 * released for the next test.
 */
package com.evrator.android.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evrator.android.util.AdRelativeLayout;
import com.evrator.android.util.FileSystemActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPSClient;
import org.apache.commons.net.util.TrustManagerUtils;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.ftpserver.usermanager.impl.WriteRequest;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.config.Config;
import app.filebrowser.ModeFilter;
import app.filebrowser.SimpleFtpUser;
import app.font.TaggedHolder;

/** The main screen: start, sites, choosers, the FTP server, back and the page helpers. */
@RunWith(AppTestRunner.class)
public class MainScreenTest {
    private File sdcard;
    private FileManageMainActivity activity;
    private WebView webView;

    @Before
    public void setUp() throws Exception {
        // Selects the language that the expected messages are written in.
        Config.languageIndex = 1;
        sdcard = Device.storage();
        Device.wifi(true);
    }

    @After
    public void tearDown() {
        if (activity != null) {
            // Stops any server a test left running, so its port is free afterwards.
            activity.stopServer();
        }
    }

    private void start() {
        activity = Robolectric.buildActivity(FileManageMainActivity.class).setup().get();
        webView = activity.findViewById(R.id.webView1);
    }

    @Test
    public void startShowsTheSiteListWithTheAdSlotFilled() {
        start();
        assertTrue(Device.page(webView).contains("jsi.getSites"));
        // A filled slot has its adView set once setup finishes.
        assertNotNull(((AdRelativeLayout) activity.findViewById(R.id.adslot)).adView);
    }

    @Test
    public void startAsksForAllFilesAccessWhenItIsMissing() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Marking the all-files operation as errored for this app's uid makes the access look
        // missing. Setup alone then starts the settings screen with request code 3.
        shadowOf(app.getSystemService(android.app.AppOpsManager.class)).setMode(
                android.app.AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.getApplicationInfo().uid,
                app.getPackageName(), android.app.AppOpsManager.MODE_ERRORED);
        start();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION", settings.intent.getAction());
        assertEquals(3, settings.requestCode);
    }

    @Test
    public void refusedStoragePermissionShowsTheMessage() {
        // Denied permissions make setup request them with request code 1. The test then answers
        // that request as denied.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Device.STORAGE);
        start();
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(1, Device.STORAGE,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // Idle first, so anything the result handler posted has run before the dialog is read.
        Device.idle();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .startsWith("The app requires read and write permissions"));
    }

    @Test
    public void sitesAreAddedModifiedMovedDeletedAndReadBack() throws Exception {
        start();
        // Index -1 appends a new site; an existing index replaces that site.
        save("-1", "one", "ftp");
        save("-1", "two", "sftp");
        activity.modify("0");
        assertTrue(Device.page(webView).contains("jsi.getSite"));
        assertEquals("one", JSON.parseObject(activity.getSite(0)).getString("name"));
        // Replaces site 0, named one, with first of type ftps.
        save("0", "first", "ftps");
        // Moves site 1, two, to the top, so the order becomes two, then first.
        assertEquals("success", activity.setTop("1"));
        assertEquals("Please select item to delete", activity.del(""));
        assertEquals("Please select item to top", activity.setTop(""));

        FileManageMainApp app = activity.app;
        File list = new File(new File(sdcard, app.getPackageName()), "ftplist.txt");
        // The saved list never holds the name first as plain text, yet the name reads back once
        // the in-memory copy is dropped.
        assertFalse(new String(Files.readAllBytes(list.toPath()), "utf-8").contains("first"));
        app.sites = null;
        assertEquals("two", app.loadSites().getJSONObject(0).getString("name"));
        assertEquals("first", app.loadSites().getJSONObject(1).getString("name"));

        activity.connect("0");
        // Site 0 is the sftp one, so an SFtpClientActivity starts.
        assertEquals(SFtpClientActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.connect("1");
        Intent ftp = shadowOf(activity).getNextStartedActivity();
        assertEquals(FtpClientActivity.class.getName(), ftp.getComponent().getClassName());
        // The ftps site opens in FtpClientActivity, which gets the site's index as a string extra.
        assertEquals("1", ftp.getStringExtra("index"));

        assertEquals("success", activity.del("0"));
        app.sites = null;
        assertEquals(1, app.loadSites().size());
        assertEquals("first", app.loadSites().getJSONObject(0).getString("name"));

        assertEquals("success", activity.del("0"));
        // With both sites deleted, the page gets an empty JSON array and the file reads back
        // empty.
        assertEquals("[]", activity.getSites());
        app.sites = null;
        assertTrue(app.loadSites().isEmpty());

        // A directory where the list file should be makes the write fail, so save reports Save
        // failed.
        assertTrue(list.delete() && new File(list, "in-the-way").mkdirs());
        assertEquals("Save failed", activity.save("-1", "one", "127.0.0.1", "21", "user", "secret",
                sdcard.getPath(), "ftp", "password", ""));
    }

    private void save(String index, String name, String type) {
        assertEquals("success", activity.save(index, name, "127.0.0.1", "21", "user", "secret",
                sdcard.getPath(), type, "password", ""));
    }

    @Test
    public void choosersHandTheirResultToThePage() throws Exception {
        start();
        File dir = new File(sdcard, "chosen");
        dir.mkdirs();
        new File(dir, "key").createNewFile();
        activity.fileSystem();
        // The browse request is answered with result code 0 and no data before the chooser
        // requests start.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, 0, null);

        activity.selectDir();
        // selectDir asks for mode 3 with request code 4. The chosen folder comes back to
        // set_store_dir as a full path.
        assertEquals("javascript:set_store_dir('" + dir.getPath() + "');",
                choose(3, 4, sdcard.getPath(), new String[0], new String[] {"chosen"}));
        activity.selectRootDir();
        // selectRootDir uses mode 0 and request code 5 and reports the same way.
        assertEquals("javascript:set_store_dir('" + dir.getPath() + "');",
                choose(0, 5, sdcard.getPath(), new String[0], new String[] {"chosen"}));
        activity.selectFile();
        // selectFile uses mode 2 and request code 6. The folder and the file name are joined into
        // the key path.
        assertEquals("javascript:set_key_file('" + dir.getPath() + "/key');",
                choose(2, 6, dir.getPath(), new String[] {"key"}, new String[0]));
    }

    /** Answers the started chooser as a person would and returns what reached the page. */
    private String choose(int mode, int requestCode, String dir, String[] files, String[] dirs) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        assertEquals(mode, ((ModeFilter) started.intent.getSerializableExtra("filter")).mode);
        // The chooser runs with the very intent the activity started, so its filter applies.
        FileSystemActivity chooser = Robolectric.buildActivity(FileSystemActivity.class, started.intent).setup().get();
        assertNull(chooser.filter(dir, files, dirs));
        chooser.finishForResult(dir, files, dirs);
        // The chooser's result code and intent go back to the activity as the result of that
        // request.
        shadowOf(activity).receiveResult(started.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        return Device.js(webView);
    }

    @Test
    public void serverServesTheRootFolderToAnFtpClient() throws Exception {
        start();
        // null means Wi-Fi is on and the service page opens.
        assertNull(activity.ftpService());
        assertTrue(Device.page(webView).contains("jsi.getFtpServiceInfo"));
        Device.idle();
        // The screen is kept on once the posted work has run.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        int port = Device.freePort();
        File root = new File(sdcard, "root");
        root.mkdirs();
        Files.write(new File(root, "a.txt").toPath(), "hello".getBytes("utf-8"));
        // An empty string means the port, user and password were accepted.
        assertEquals("", activity.saveServerInfo(new String[] {String.valueOf(port), "me", "pw"}));
        activity.saveRootDir(root.getPath());
        JSONObject info = JSON.parseObject(activity.getFtpServiceInfo());
        assertEquals("127.0.0.1", info.getString("ipaddr"));
        assertEquals(String.valueOf(port), info.getString("port"));
        assertEquals("", activity.startServer());

        FTPClient client = new FTPClient();
        client.connect("127.0.0.1", port);
        assertTrue(client.login("me", "pw"));
        // Passive mode means the client opens the data connection, and binary type means bytes
        // arrive unchanged.
        client.enterLocalPassiveMode();
        client.setFileType(FTP.BINARY_FILE_TYPE);
        assertEquals("a.txt", client.listFiles()[0].getName());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertTrue(client.retrieveFile("a.txt", out));
        assertEquals("hello", out.toString("utf-8"));
        assertTrue(client.storeFile("b.txt", new ByteArrayInputStream("up".getBytes("utf-8"))));
        // The upload lands in the root folder set above.
        assertEquals("up", new String(Files.readAllBytes(new File(root, "b.txt").toPath()), "utf-8"));
        client.logout();
        client.disconnect();

        activity.stopServer();
        // Once stopped, the port refuses new connections.
        assertRefused(port);
        activity.ftpServiceBack();
        assertTrue(Device.page(webView).contains("jsi.getSites"));
    }

    private static void assertRefused(int port) {
        try {
            new FTPClient().connect("127.0.0.1", port);
            // Reached only if the connection succeeds, which means the server still listens.
            throw new AssertionError("the server still answers");
        } catch (IOException expected) {
            // nothing listens any more
        }
    }

    @Test
    public void serverSettingsCheckThePort() {
        start();
        // Non-numbers, ports up to 1023 and ports over 65535 are each refused with their own
        // message. The reported port stays 2121, so none of the refused values was stored.
        assertEquals("Port number not correct", activity.saveServerInfo(new String[] {"x", "me", "pw"}));
        assertEquals("Port number must greater than 1024", activity.saveServerInfo(new String[] {"1023", "me", "pw"}));
        assertEquals("Port number cannot greater than 65535", activity.saveServerInfo(new String[] {"65536", "me", "pw"}));
        assertEquals("2121", JSON.parseObject(activity.getFtpServiceInfo()).getString("port"));
    }

    @Test
    public void serverUserIsHeldToItsAuthorities() {
        // A TaggedHolder built from a user, a password and a root acts as the user manager for me.
        SimpleFtpUser user = (SimpleFtpUser) new TaggedHolder("me", "pw", "/").getUserByName("me");
        user.authorities.add(new WritePermission("/pub"));
        // authorize returns null when no authority covers the request, as for /a.txt here. The
        // added /pub write permission covers /pub/a.txt.
        assertNull(user.authorize(new WriteRequest("/a.txt")));
        assertNotNull(user.authorize(new WriteRequest("/pub/a.txt")));
    }

    @Test
    public void serverSpeaksImplicitTls() throws Exception {
        start();
        int port = Device.freePort();
        activity.saveServerInfo(new String[] {String.valueOf(port), "me", "pw"});
        activity.saveRootDir(sdcard.getPath());
        activity.saveFtps("true");
        assertEquals("", activity.startServer());
        // true makes the client speak TLS from the first byte, as implicit FTPS needs. The trust
        // manager accepts any certificate the server shows.
        FTPSClient client = new FTPSClient(true);
        client.setTrustManager(TrustManagerUtils.getAcceptAllTrustManager());
        client.connect("127.0.0.1", port);
        assertTrue(client.login("me", "pw"));
        client.execPBSZ(0);
        // PBSZ 0 then PROT P put the data connection under TLS too, so the listing below travels
        // encrypted.
        client.execPROT("P");
        client.enterLocalPassiveMode();
        assertNotNull(client.listFiles());
        assertTrue(client.getReplyCode() < 400);
        client.disconnect();
    }

    @Test
    public void networkChangeWhileServingStopsTheServer() throws Exception {
        start();
        int port = Device.freePort();
        activity.saveServerInfo(new String[] {String.valueOf(port), "me", "pw"});
        activity.saveRootDir(sdcard.getPath());
        activity.ftpService();
        activity.startServer();
        // The page is blanked so that the later check proves the service page was loaded again.
        webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        // While Wi-Fi is still connected, a connectivity change stops the server and reloads the
        // service page.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        assertTrue(Device.page(webView).contains("jsi.getFtpServiceInfo"));
        assertRefused(port);

        activity.startServer();
        Device.wifi(false);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        // With Wi-Fi off, the same broadcast stops the server and tells the page to show an error
        // instead.
        assertEquals("javascript:error('Please turn on WIFI first');", Device.js(webView));
        assertRefused(port);
        // The service page itself now refuses to open.
        assertEquals("Please turn on WLAN connection first", activity.ftpService());
    }

    @Test
    public void backTwiceWithinFiveSecondsExits() {
        start();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        // The first back press only shows a toast.
        assertEquals("Press one more time to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageHelpersShowTheErrorPageReloadAndServeAssets() throws Exception {
        start();
        // A load error swaps in the offline page with its network settings link.
        activity.webClient.onReceivedError(webView, -2, "offline", "http://localhost/x");
        assertTrue(Device.page(webView).contains("jsi.networkSetting"));
        activity.reload();
        assertTrue(Device.page(webView).contains("jsi.getSites"));
        activity.networkSetting();
        Device.idle();
        assertEquals("android.settings.WIRELESS_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
        assertNotNull(activity.webClient.shouldInterceptRequest(webView, "http://localhost/js/app.js").getData());
        assertNull(activity.webClient.shouldInterceptRequest(webView, "http://example.invalid/js/app.js"));
        assertNotNull(activity.webClient.shouldInterceptRequest(webView, "http://www.assets.com/ftplist.htm").getData());
        activity.callJs("error", "it\\'s\nx");
        // Escaping doubles the backslash, puts a backslash before the quote, and writes the
        // newline as \n, so the string stays one valid JavaScript literal.
        assertEquals("javascript:error('it\\\\\\'s\\nx');", Device.js(webView));
        java.io.PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.out is swapped for a buffer and restored in finally, so later tests print
        // normally.
        System.setOut(new java.io.PrintStream(printed, true, "utf-8"));
        try {
            activity.log("from the page");
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString("utf-8").contains("from the page"));
    }
}
