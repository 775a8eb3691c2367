package com.evrator.android.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.util.Log;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import app.config.Config;
import app.util.FileUtils2;
import app.web.AppUtils;
import app.web.BaseActivity;

/** Messages, language, permissions, crash logging and text files: what every screen rests on. */
@RunWith(AppTestRunner.class)
public class SharedPiecesTest {
    @After
    public void english() {
        Config.languageIndex = 1;
    }

    @Test
    public void textFilesDropTheirByteOrderMark() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        String[][] marks = {
                {"EF BB BF", "UTF-8"}, {"FE FF", "UTF-16BE"}, {"FF FE", "UTF-16LE"},
                {"00 00 FE FF", "UTF-32BE"}, {"FF FE 00 00", "UTF-32LE"}, {"", "UTF-8"}};
        for (String[] mark : marks) {
            byte[] bom = mark[0].isEmpty() ? new byte[0] : hex(mark[0]);
            byte[] text = "héllo 文件".getBytes(mark[1]);
            byte[] all = new byte[bom.length + text.length];
            System.arraycopy(bom, 0, all, 0, bom.length);
            System.arraycopy(text, 0, all, bom.length, text.length);
            File file = new File(dir, "bom.txt");
            Files.write(file.toPath(), all);
            assertEquals(mark[0], "héllo 文件", FileUtils2.loadTextFile(file));
        }
    }

    private static byte[] hex(String text) {
        String[] parts = text.split(" ");
        byte[] bytes = new byte[parts.length];
        for (int i = 0; i < parts.length; i++) {
            bytes[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        return bytes;
    }

    @Test
    public void languageFollowsTheLocale() {
        RuntimeEnvironment.setQualifiers("zh-rCN");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, Config.languageIndex);
        assertEquals("操作成功", Config.defaultMessage());

        RuntimeEnvironment.setQualifiers("en-rUS");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Operation success", Config.defaultMessage());
        assertEquals("Loading...", BaseActivity.localized("正在加载...", "Loading..."));
    }

    @Test
    public void storagePermissionsAreAskedWithTheCodesTheAnswersExpect() throws Exception {
        Device.storage();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Device.STORAGE);
        FileManageMainActivity activity = Robolectric.buildActivity(FileManageMainActivity.class).setup().get();
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.fileSystem();
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(2, Device.STORAGE, new int[] {-1, -1});
        Device.idle();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .startsWith("The app requires these permissions"));
    }

    @Test
    public void messagesShowAndCrashesAreLogged() throws Exception {
        Device.storage();
        FileManageMainActivity activity = Robolectric.buildActivity(FileManageMainActivity.class).setup().get();
        AppUtils.showMessage(activity, "done", null);
        Device.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Message", shadowOf(dialog).getTitle().toString());
        assertEquals("done", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("o0.l")) {
            logged |= item.type == Log.ERROR && item.throwable instanceof IllegalStateException;
        }
        assertTrue(logged);
    }
}
