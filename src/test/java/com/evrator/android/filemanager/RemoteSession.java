package com.evrator.android.filemanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.filebrowser.FileBrowserBridge;
import app.web.AppUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Shared steps of the remote browser tests: a server folder with a.txt, b.txt and sub/c.txt, a site
 * saved and connected through the site list, and what Java hands the page.
 */
public abstract class RemoteSession {
    @Rule
    public final TemporaryFolder tmp = new TemporaryFolder();

    public File home, store;

    public FileBrowserBridge ac;

    /** Every javascript: call the page got, in order, not yet matched by await. */
    private final List<String> calls = new ArrayList<>();

    private String last;

    @Before
    public void device() throws Exception {
        Device.storage();
        store = new File(tmp.getRoot(), "store");
        home = tmp.newFolder("home");
        write(new File(home, "a.txt"), "hello");
        write(new File(home, "b.txt"), "bb");
        write(new File(home, "sub/c.txt"), "cc");
    }

    /** Saves the site, connects it from the site list, starts the client it asks for and connects. */
    public JSONObject connect(String type, int port, String passwordType, String keyFile) {
        JSONObject r = open(type, port, passwordType, keyFile);
        assertEquals(r.toJSONString(), "0", r.getString("code"));
        assertEquals(asList("sub", "a.txt", "b.txt"), names(r));
        return r;
    }

    /** Like connect, but returns Java's answer to the page whatever its code. */
    public JSONObject open(String type, int port, String passwordType, String keyFile) {
        FileManageMainActivity main = Robolectric.buildActivity(FileManageMainActivity.class).setup().get();
        main.checkDirectory(store.getPath());
        main.save("-1", "site", "127.0.0.1", String.valueOf(port), "user", "pass", store.getPath(), type,
                passwordType, keyFile);
        main.connect("0");
        Intent intent = shadowOf(main).getNextStartedActivity();
        Class<? extends FileBrowserBridge> cls = "sftp".equals(type) ? SFtpClientActivity.class
                : FtpClientActivity.class;
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        ac = Robolectric.buildActivity(cls, intent).setup().get();
        ac.connect();
        return answer("connect_finish");
    }

    /** Runs the main thread's work one task at a time, so no call to the page is missed. */
    private void drain() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        while (!looper.isIdle()) {
            looper.runOneTask();
            String url = shadowOf(ac.webView).getLastLoadedUrl();
            if (url != null && url != last) calls.add(last = url);
        }
    }

    public void until(BooleanSupplier done) {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); drain()) {
            if (System.currentTimeMillis() > end) fail("timed out; page got " + calls);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the page call that starts with prefix, e.g. "progress('100'", and returns it. */
    public String await(String prefix) {
        until(() -> calls.stream().anyMatch(c -> c.startsWith("javascript:" + prefix)));
        while (!calls.get(0).startsWith("javascript:" + prefix)) calls.remove(0);
        return calls.remove(0);
    }

    /** The JSON stashed for the page's event name(key). */
    public JSONObject answer(String name) {
        String call = await(name + "('");
        String key = call.substring(call.indexOf('\'') + 1, call.lastIndexOf('\''));
        return JSON.parseObject(ac.getArguments(key));
    }

    /** Waits for the last progress of a background job and checks it is no error. */
    public void succeeded() {
        String call = await("progress('100'");
        assertTrue(call, call.endsWith("'false');"));
    }

    /** The message of the next AlertDialog shown, the loading mask left out. */
    public String dialog() {
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        ShadowAlertDialog.reset();
        return message;
    }

    /** Calls the activity's @JavascriptInterface method by name, as the page's script does. */
    public Object jsi(String name, Object... args) throws Exception {
        for (Method m : ac.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length
                    && m.isAnnotationPresent(JavascriptInterface.class)) return m.invoke(ac, args);
        }
        throw new NoSuchMethodException(name);
    }

    /** Creates a folder and an empty file, renames the file and deletes it with a.txt and sub. */
    public void changesFiles() throws Exception {
        assertNull(jsi("createDir", "/", "new"));
        assertTrue(new File(home, "new").isDirectory());
        assertNull(jsi("createFile", "/", "e.txt"));
        assertEquals("", read(new File(home, "e.txt")));
        assertEquals("Operation success", jsi("rename", "/", "e.txt", "f.txt"));
        assertTrue(new File(home, "f.txt").isFile());
        String[] files = {"a.txt", "f.txt"}, folders = {"sub"};
        assertTrue(JSON.parseObject((String) jsi("del", "/", files, folders)).getBooleanValue("success"));
        jsi("del2", "/", files, folders);
        succeeded();
        String[] left = home.list();
        Arrays.sort(left);
        assertArrayEquals(new String[] {"b.txt", "new"}, left);
    }

    /** Downloads a.txt and the folder sub into the store folder; returns the names download2 got. */
    public String[] downloads() throws Exception {
        String check = (String) jsi("download", "/", new String[] {"a.txt"}, new String[] {"sub"});
        String[] files = strings(JSON.parseObject(check), "files");
        assertArrayEquals(check, new String[] {"sub/c.txt", "a.txt"}, files);
        jsi("download2", "/", files);
        succeeded();
        assertEquals("hello", read(new File(store, "a.txt")));
        assertEquals("cc", read(new File(store, "sub/c.txt")));
        return files;
    }

    /** Edits b.txt in the editor that edit starts and checks the result is stored back. */
    public void edits() throws Exception {
        jsi("edit", "/", "b.txt");
        IntentForResult editing = shadowOf(ac).getNextStartedActivityForResult();
        assertEquals(9, editing.requestCode);
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, editing.intent).setup().get();
        assertEquals("bb", editor.loadText());
        editor.saveFile("edited");
        shadowOf(ac).receiveResult(editing.intent, shadowOf(editor).getResultCode(),
                shadowOf(editor).getResultIntent());
        assertEquals("Operation success", dialog());
        assertEquals("edited", read(new File(home, "b.txt")));
    }

    public JSONObject listing(String dir) {
        ac.openDir(dir);
        return answer("open_dir_finish");
    }

    /** After a dropped connection: the page is ftpdir.htm filled with action "closed". */
    public void assertClosedPage(Object before) {
        until(() -> shadowOf(ac.webView).getLastLoadDataWithBaseURL() != before);
        HashMap<String, String> map = new HashMap<>();
        map.put("action", "closed");
        assertEquals(AppUtils.fillTemplate(AppUtils.readAsset(ac, "ftpdir.htm"), map, false), ac.title);
        assertEquals(ac.title, shadowOf(ac.webView).getLastLoadDataWithBaseURL().data);
    }

    /** A local folder holding x.txt and d/y.txt, to upload the file x.txt and the folder d. */
    public File local() throws Exception {
        File local = tmp.newFolder("local");
        write(new File(local, "x.txt"), "xx");
        write(new File(local, "d/y.txt"), "yy");
        return local;
    }

    public void assertUploaded() throws Exception {
        succeeded();
        assertEquals("xx", read(new File(home, "x.txt")));
        assertEquals("yy", read(new File(home, "d/y.txt")));
    }

    public static List<String> names(JSONObject listing) {
        List<String> names = new ArrayList<>();
        for (Object o : listing.getJSONArray("data")) names.add(((JSONObject) o).getString("name"));
        return names;
    }

    public static String[] strings(JSONObject o, String key) {
        return o.getJSONArray(key).toJavaList(String.class).toArray(new String[0]);
    }

    public static List<String> asList(String... a) {
        return Arrays.asList(a);
    }

    public static void write(File f, String text) throws Exception {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    public static String read(File f) throws Exception {
        assertNotNull(f.getPath(), f.isFile() ? f : null);
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }
}
