/*
 * Tests FtpClientActivity against an EmbeddedFtpServer started on a free loopback port, with home
 * as its root. ftp(ssl) configures and starts that server, connects through the inherited connect,
 * checks that the first listing is at /, and returns the activity. stopServer shuts the server
 * down after each test. The tests then call the activity's page-facing methods directly and check
 * their JSON answers, the activities they start, the last script sent to the WebView and the files
 * on disk.
 */
package com.evrator.android.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;

import app.filebrowser.EmbeddedFtpServer;
import app.filebrowser.FileDownloadThread;

import com.evrator.android.util.FileSystemActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The FTP and implicit FTPS browser against the app's own FTP server on 127.0.0.1. */
@RunWith(AppTestRunner.class)
public class FtpClientTest extends RemoteSession {
    /**
     * JUnit makes a new test instance for each test, so each test gets its own server.
     */
    private final EmbeddedFtpServer server = new EmbeddedFtpServer();

    private FtpClientActivity ftp(boolean ssl) throws Exception {
        server.port = Device.freePort();
        server.host = "127.0.0.1";
        server.username = "user";
        server.password = "pass";
        server.homeDirectory = home.getPath();
        server.useSsl = ssl;
        server.startServer();
        assertEquals("/", connect(ssl ? "ftps" : "ftp", server.port, "password", "").getString("path"));
        return (FtpClientActivity) ac;
    }

    @After
    public void stopServer() {
        // The null check covers a test whose server was never started.
        if (server.server != null) server.server.stop();
    }

    @Test
    public void opensFoldersAndSorts() throws Exception {
        ftp(false);
        JSONObject sub = listing("sub");
        assertEquals("/sub", sub.getString("path"));
        assertEquals(asList("c.txt"), names(sub));
        assertEquals("/", listing("..").getString("path"));
        // Sort "2" returns the listing reversed, as asserted: b.txt, then a.txt, then the folder
        // sub.
        ac.setSort("2");
        assertEquals(asList("b.txt", "a.txt", "sub"), names(listing(".")));
    }

    @Test
    public void createsRenamesAndDeletes() throws Exception {
        ftp(false);
        changesFiles();
    }

    @Test
    public void transfersAndEdits() throws Exception {
        FtpClientActivity ac = ftp(false);
        String[] files = downloads();
        // Asking again for the files that downloads returned reports exists as true.
        assertTrue(JSON.parseObject(ac.download("/", files, new String[0])).getBooleanValue("exists"));

        // upload: the chooser's answer goes to the page, which hands it back to upload
        ac.selectFile();
        Intent chooser = shadowOf(ac).getNextStartedActivityForResult().intent;
        assertEquals("select", chooser.getStringExtra("mode"));
        // A cancel comes first, with result code 0 and no data. The upload answer read below comes
        // from the result-code 1 reply that follows.
        shadowOf(ac).receiveResult(chooser, 0, null);
        Intent chosen = new Intent().putExtra("dir", local().getPath())
                .putExtra("files", new String[] {"x.txt"}).putExtra("dirs", new String[] {"d"});
        shadowOf(ac).receiveResult(chooser, 1, chosen);
        JSONObject up = answer("upload");
        // The page's answer is fed back into upload the way the page would call it.
        ac.upload(up.getString("dir"), strings(up, "files"), strings(up, "dirs"));
        assertUploaded();

        edits();

        ac.downloadFolder();
        Intent browse = shadowOf(ac).getNextStartedActivityForResult().intent;
        assertEquals(FileSystemActivity.class.getName(), browse.getComponent().getClassName());
        // The folder browser opens at the download store folder.
        assertEquals(store.getAbsolutePath(), browse.getStringExtra("workDir"));
    }

    @Test
    public void finishClosesTheSession() throws Exception {
        FtpClientActivity ac = ftp(false);
        ac.cancelOp();
        assertTrue(ac.cancelled);
        ac.finishForResult();
        assertTrue(ac.isFinishing());
        // The disconnect is polled with until instead of being checked at once.
        until(() -> !ac.connection.client.isConnected());
    }

    @Test
    public void droppedConnectionShowsClosedPage() throws Exception {
        ftp(false);
        // The page from before the stop is kept so that assertClosedPage can compare against it.
        Object page = shadowOf(ac.webView).getLastLoadDataWithBaseURL();
        server.server.stop();
        ac.openDir(".");
        assertClosedPage(page);
    }

    @Test
    public void droppedConnectionStopsTheDownloadAndTheEdit() throws Exception {
        FtpClientActivity ac = ftp(false);
        Object page = shadowOf(ac.webView).getLastLoadDataWithBaseURL();
        server.server.stop();
        ac.download2("/", new String[] {"a.txt", "b.txt"});
        assertClosedPage(page);
        // Waits until no FileDownloadThread is alive, so the last script sent cannot change after
        // the check below.
        until(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(FileDownloadThread.class::isInstance));
        assertFalse(Device.js(ac.webView).startsWith("javascript:progress('100'"));
        ac.edit("/", "b.txt");
        // Drains every started activity; none may carry request code 9.
        for (IntentForResult started; (started = shadowOf(ac).getNextStartedActivityForResult()) != null; ) {
            assertNotEquals(9, started.requestCode);
        }
    }

    @Test
    public void implicitFtps() throws Exception {
        String keystore = new File(getClass().getResource("/keystore.bks").toURI()).getPath();
        // These trust store settings apply to the whole JVM. They are cleared in finally so later
        // tests in the same JVM do not inherit them.
        System.setProperty("javax.net.ssl.trustStore", keystore);
        System.setProperty("javax.net.ssl.trustStorePassword", "KEYSTORE_PASSWORD");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        try {
            FtpClientActivity ac = ftp(true);
            ac.upload(local().getPath(), new String[] {"x.txt"}, new String[] {"d"});
            assertUploaded();
            downloads();
        } finally {
            System.clearProperty("javax.net.ssl.trustStore");
            System.clearProperty("javax.net.ssl.trustStorePassword");
            System.clearProperty("javax.net.ssl.trustStoreType");
        }
    }

    @Test
    public void refusesWhatTheBrowserCannotDo() throws Exception {
        FtpClientActivity ac = ftp(false);
        // A folder with a subfolder, used by the refusals that forbid subfolders.
        new File(home, "deep/inner").mkdirs();
        assertEquals("Please input folder name", ac.createDir("/", ""));
        assertEquals("Please input file name", ac.createFile("/", ""));
        String[] none = {};
        assertRefused("Can only remove one folder at a time.", ac.del("/", none, new String[] {"sub", "deep"}));
        assertRefused("Can only select one folder once a time", ac.download("/", none, new String[] {"sub", "deep"}));
        assertRefused("The folder to delete contains sub folder", ac.del("/", none, new String[] {"deep"}));
        assertRefused("The folder contains sub folder", ac.download("/", none, new String[] {"deep"}));
        assertRefused("Invalid file name", ac.download("/", new String[] {"../x"}, none));
        // download2 answers through a dialog instead of JSON. The check after it proves that no
        // file x was written beside the store folder.
        ac.download2("/", new String[] {"../x"});
        assertEquals("Invalid file name", dialog());
        assertFalse(new File(store.getParentFile(), "x").exists());
    }

    private static void assertRefused(String message, String json) {
        // The raw JSON is used as the failure message, so a failed check shows the whole answer.
        JSONObject r = JSON.parseObject(json);
        assertFalse(json, r.getBooleanValue("success"));
        assertEquals(message, r.getString("message"));
    }
}
