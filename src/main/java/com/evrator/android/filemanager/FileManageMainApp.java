/*
 * Holds the saved remote-site list for the activities and stores it in the file ftplist.txt.
 * loadSites caches the list in sites. It reads the file again only while the cache is null or
 * empty, and it always returns a non-null array. saveSites writes the cache with the same folder
 * choice and encoding, so it must follow a loadSites call or an assignment to sites. Both methods
 * pick a package-named folder on external storage when it is mounted and the app's private folder
 * otherwise. On Android 11 and later they switch to the app's external files folder when that
 * folder cannot be read and written.
 */
package com.evrator.android.filemanager;

import app.log.Log2;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import app.receiver.LocaleReceiver;

import java.io.File;
import java.io.UnsupportedEncodingException;

import app.util.FileUtils2;
import app.web.App;

public class FileManageMainApp extends App {
    public static final int defaultFlag = 0;

    public JSONArray sites;

    public FileManageMainApp() {
        this.prefs = null;
        this.localeReceiver = new LocaleReceiver(this, 3);
    }

    public final JSONArray loadSites() {
        // An empty cache counts as not loaded, so an empty list is read from the file again on
        // every call.
        if (this.sites == null || this.sites.isEmpty()) {
            try {
                String packageName = this.getPackageName();
                String fileName = "ftplist.txt";
                File appDir;
                if ("mounted".equals(Environment.getExternalStorageState())) {
                    appDir = new File(Environment.getExternalStorageDirectory(), packageName);
                } else {
                    appDir = this.getDir(packageName, Context.MODE_PRIVATE);
                }
                // mkdir makes only the last level, so mkdirs is tried next when the folder still
                // does not exist.
                if (appDir != null && !appDir.isDirectory()) {
                    appDir.mkdir();
                }
                if (!appDir.exists()) {
                    appDir.mkdirs();
                }

                File siteDir;
                if (appDir.canRead() && appDir.canWrite()) {
                    siteDir = appDir;
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    siteDir = this.getExternalFilesDir(null);
                } else {
                    siteDir = appDir;
                }

                File file = new File(siteDir, fileName);
                String siteList = null;
                if (file.isFile()) {
                    // The site list is stored Base64-encoded with every byte XOR-masked
                    byte[] s = Base64.decode(FileUtils2.loadTextFile(file), Base64.NO_WRAP | Base64.URL_SAFE);

                    // The same XOR mask that saveSites applies is applied again, and a second XOR
                    // restores each original byte.
                    for (int i = 0; i < s.length; i ++) {
                        s[i] = (byte) (s[i] ^ 0x66);
                    }

                    try {
                        siteList = new String(s, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    this.sites = JSON.parseArray(siteList);
                }
            } catch (Exception ex) {
                Log2.error("FileManageMainApp", ex);
            }

            if (this.sites == null) {
                this.sites = new JSONArray();
            }
        }

        return this.sites;
    }

    public final boolean saveSites() {
        String packageName = this.getPackageName();
        String fileName = "ftplist.txt";
        File appDir;
        if ("mounted".equals(Environment.getExternalStorageState())) {
            appDir = new File(Environment.getExternalStorageDirectory(), packageName);
        } else {
            appDir = this.getDir(packageName, Context.MODE_PRIVATE);
        }
        if (appDir != null && !appDir.isDirectory()) {
            appDir.mkdir();
        }
        if (!appDir.exists()) {
            appDir.mkdirs();
        }

        File siteDir;
        if (appDir.canRead() && appDir.canWrite()) {
            siteDir = appDir;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            siteDir = this.getExternalFilesDir(null);
        } else {
            siteDir = appDir;
        }

        File file = new File(siteDir, fileName);
        // sites must not be null here, or toString throws before any file is written.
        String text = this.sites.toString();
        String s = null;
        byte[] b = null;
        try {
            b = text.getBytes("utf-8");
            for (int i = 0; i < b.length; i++) {
                b[i] = (byte) (b[i] ^ 0x66);
            }
            s = Base64.encodeToString(b, Base64.NO_WRAP | Base64.URL_SAFE);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Returns whatever FileUtils2.writeFile reports. An encoding exception leaves s null, and
        // that null is still passed on.
        return FileUtils2.writeFile(file, s);
    }
}
