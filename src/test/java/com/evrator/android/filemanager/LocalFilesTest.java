/*
 * Tests FileSystemActivity on a mounted card holding two folders, three files and a nested note.
 * open either goes through the main activity and takes the intent its fileSystem starts, or builds
 * a select-mode intent around a ModeFilter. The tests then call the activity's page methods and
 * check the JSON listings, returned messages, started intents, stored preferences and the files
 * left on disk.
 */
package com.evrator.android.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evrator.android.util.FileSystemActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import app.config.Config;
import app.filebrowser.ModeFilter;

/** The local file manager, as the site list opens it, and its rules in select mode. */
@RunWith(AppTestRunner.class)
public class LocalFilesTest {
    private File sdcard;
    private FileSystemActivity files;
    private String root;

    @Before
    public void setUp() throws Exception {
        // Selects the language that the expected messages are written in.
        Config.languageIndex = 1;
        sdcard = Device.storage();
        root = sdcard.getAbsolutePath();
        new File(sdcard, "docs/inner").mkdirs();
        new File(sdcard, "music").mkdirs();
        write(new File(sdcard, "b.txt"), "bb");
        write(new File(sdcard, "A.txt"), "a");
        // A hidden file that the listings must leave out.
        write(new File(sdcard, ".hidden"), "");
        write(new File(sdcard, "docs/note.txt"), "note");
    }

    private static void write(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes("utf-8"));
    }

    private void open(ModeFilter filter) {
        Intent intent;
        if (filter == null) {
            FileManageMainActivity main = Robolectric.buildActivity(FileManageMainActivity.class).setup().get();
            main.fileSystem();
            // Using the intent that the main screen really starts keeps the browser's extras as
            // the app sets them.
            intent = shadowOf(main).getNextStartedActivityForResult().intent;
        } else {
            Bundle extras = new Bundle();
            // Mirrors a chooser request, which carries its ModeFilter under filter.
            extras.putSerializable("filter", filter);
            extras.putString("mode", "select");
            intent = new Intent().putExtras(extras);
        }
        files = Robolectric.buildActivity(FileSystemActivity.class, intent).setup().get();
    }

    private static String names(JSONObject listing) {
        StringBuilder names = new StringBuilder();
        // Joins the name of each entry in data with spaces, in listing order.
        for (Object item : listing.getJSONArray("data")) {
            names.append(((JSONObject) item).getString("name")).append(' ');
        }
        return names.toString().trim();
    }

    @Test
    public void listsOpensFoldersAndSorts() {
        open(null);
        WebView webView = files.findViewById(R.id.webView1);
        String page = Device.page(webView);
        assertTrue(page.contains(root));
        assertTrue(page.contains("jsi.openDirLocal"));

        JSONObject top = JSON.parseObject(files.openDirLocal(root, "."));
        assertTrue(top.getBooleanValue("root"));
        // Folders come first, then files, and .hidden is missing. The fourth entry, b.txt, holds
        // two bytes and reads 2Bytes.
        assertEquals("docs music A.txt b.txt", names(top));
        assertEquals("2Bytes", top.getJSONArray("data").getJSONObject(3).getString("size"));

        JSONObject docs = JSON.parseObject(files.openDirLocal(root, "docs"));
        assertFalse(docs.getBooleanValue("root"));
        // Below the root, .. is listed first and root is false.
        assertEquals(".. inner note.txt", names(docs));
        // Opening .. from docs returns the root path.
        assertEquals(root, JSON.parseObject(files.openDirLocal(docs.getString("path"), "..")).getString("path"));

        files.setSort("2");
        // Sort "2" gives the exact reverse of the default order.
        assertEquals("b.txt A.txt music docs", names(JSON.parseObject(files.openDirLocal(root, "."))));
    }

    @Test
    public void createsRenamesDeletesAndOpens() {
        open(null);
        // null means success; failures come back as messages.
        assertNull(files.localCreateDir(root, "made"));
        assertTrue(new File(sdcard, "made").isDirectory());
        assertEquals("Folder already exists", files.localCreateDir(root, "made"));
        assertEquals("Please input folder name", files.localCreateDir(root, ""));

        assertEquals("Operation success", files.localRename(root, "made", "renamed"));
        assertTrue(new File(sdcard, "renamed").isDirectory());
        assertEquals("Target file exists", files.localRename(root, "A.txt", "b.txt"));
        assertEquals("File not exists", files.localRename(root, "none", "x"));

        // docs is removed even though it still holds inner and note.txt.
        JSONObject deleted = JSON.parseObject(files.localDel(root, new String[] {"A.txt"}, new String[] {"docs", "renamed"}));
        assertTrue(deleted.getBooleanValue("success"));
        assertFalse(new File(sdcard, "A.txt").exists());
        assertFalse(new File(sdcard, "docs").exists());
        assertFalse(new File(sdcard, "renamed").exists());

        files.openFileLocal(root, "b.txt");
        // Opening a file starts ACTION_VIEW on its absolute path.
        Intent view = shadowOf(files).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(new File(sdcard, "b.txt").getAbsolutePath(), view.getData().getPath());

        // Back is consumed and the activity stays open.
        assertTrue(files.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(files.isFinishing());
    }

    @Test
    public void copiesAndMovesWithPaste() throws Exception {
        open(null);
        String music = new File(sdcard, "music").getAbsolutePath();
        // A paste with nothing copied or moved first is refused.
        assertEquals("Please copy or move first", files.paste(music));

        files.copy(root, new String[] {"b.txt", "docs"});
        assertNull(files.paste(music));
        // The folder copy is recursive, and the source b.txt stays in place.
        assertEquals("note", new String(Files.readAllBytes(new File(sdcard, "music/docs/note.txt").toPath()), "utf-8"));
        assertTrue(new File(sdcard, "b.txt").exists());

        files.copy(root, new String[] {"b.txt"});
        // b.txt is already in music, so the paste stops.
        assertTrue(files.paste(music).endsWith("already exists, operation stop"));

        files.move(root, new String[] {"A.txt"});
        assertNull(files.paste(music));
        // A move removes the source once it is pasted.
        assertFalse(new File(sdcard, "A.txt").exists());
        assertTrue(new File(sdcard, "music/A.txt").exists());

        files.move(root, new String[] {"docs"});
        // Moving docs into itself fails.
        assertTrue(files.paste(new File(sdcard, "docs").getPath()).endsWith(" move failed"));
    }

    @Test
    public void storageRootsSwitchTheListing() {
        open(null);
        JSONArray roots = JSON.parseArray(files.localRoots());
        assertTrue(roots.contains(root));
        files.switchStorage(root);
        // The chosen root is stored in preferences, and the reloaded page shows it.
        assertEquals(root, FileManageMainApp.instance.prefs.getString("pref_local_root", ""));
        assertTrue(Device.page((WebView) files.findViewById(R.id.webView1)).contains(root));
    }

    @Test
    public void selectModeFiltersTheChoice() {
        String[] none = {};
        String[] one = {"docs"};
        String[] two = {"docs", "music"};
        String[] file = {"b.txt"};

        // Mode 0 accepts exactly one folder and no files.
        open(new ModeFilter(0));
        // null means the choice is accepted.
        assertNull(files.filter(root, none, one));
        assertEquals("Can only select folder", files.filter(root, file, none));
        assertEquals("Can only select one folder once a time", files.filter(root, none, two));

        // Mode 1 needs a file. An empty string, not null, comes back when a file is picked with a
        // folder that has no subfolders, and also for a folder that does not exist.
        open(new ModeFilter(1));
        assertEquals("", files.filter(root, file, new String[] {"music"}));
        assertEquals("The directory selected contains sub directory", files.filter(root, none, one));
        assertEquals("Can only select one folder at a time", files.filter(root, none, two));
        assertEquals("Please select a file", files.filter(root, none, none));
        assertEquals("", files.filter(root, none, new String[] {"gone"}));

        // Mode 2 accepts exactly one file and no folder.
        open(new ModeFilter(2));
        assertNull(files.filter(root, file, none));
        assertEquals("Can only select file", files.filter(root, file, one));
        assertEquals("Please select one file", files.filter(root, none, none));
        assertEquals("Can only select one file once a time", files.filter(root, new String[] {"A.txt", "b.txt"}, none));

        // Mode 3 accepts exactly one folder.
        open(new ModeFilter(3));
        assertNull(files.filter(root, none, one));
        assertEquals("Please select one folder", files.filter(root, none, none));
        assertEquals("Can only select folder", files.filter(root, file, one));

        files.finishForResult(root, none, one);
        // Finishing stores the chosen folder, and the next select-mode browser opens on it.
        assertEquals(root, FileManageMainApp.instance.prefs.getString("pref_last_open_folder", ""));
        open(new ModeFilter(3));
        assertTrue(Device.page((WebView) files.findViewById(R.id.webView1)).contains(root));
    }
}
