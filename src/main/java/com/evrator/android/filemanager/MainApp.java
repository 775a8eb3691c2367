/*
 * Holds the saved FTP site list for the whole app, read lazily from an encoded file in the app's
 * data directory and written back in full after each change. getServers loads and caches the array
 * once. saveServer and removeServers change that cached array, then saveList encodes it and
 * rewrites the file. A missing file or one that fails to parse yields an empty list.
 */
package com.evrator.android.filemanager;

import android.annotation.SuppressLint;

import com.evrator.android.util.CommonUtil;
import com.evrator.android.util.MainApplication;

import java.io.File;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.log.Log2;
import app.util.FileUtils2;

/**
 * 程序全局访问入口类
 */
public class MainApp extends MainApplication {

    /**
     * Name of the file in the data directory that holds the encoded list.
     */
    private static String listFileName = "ftplist.txt";
    private static final String TAG = MainApp.class.getSimpleName();

    private JSONArray servers;
    public MainApp() {
        super("xL9czUGU3wH4oPFsL+/YBlZV0u/YBr7MjqeAuTT9hpIQsDGeaUzdHQ==");
    }
    private File getListFile() {
        File dataDir = CommonUtil.getDataDir(this, this.getPackageName());
        return new File(dataDir, listFileName);
    }
    private void saveList() {
        File listFile = this.getListFile();
        String content = this.getServers().toString();
        FileUtils2.writeFile(listFile, this.encode(content));
    }
    /**
     * The cached array itself is returned, so callers that change it change what the next saveList
     * writes.
     */
    public JSONArray getServers() {
        if (this.servers == null) {
            File listFile = this.getListFile();
            if (listFile != null && listFile.isFile()) {
                String content = FileUtils2.loadTextFile(listFile);
                content = this.decode(content);
                try {
                    this.servers = new JSONArray(content);
                } catch (JSONException e) {
                    Log2.error(TAG, e);
                }
            }
            // If the file is missing or does not parse, an empty list is cached and the next save
            // overwrites the file.
            if (this.servers == null) {
                this.servers = new JSONArray();
            }
        }
        return this.servers;
    }
    
    /**
     * 保存FTP站点记录
     * @param index 索引号，-1表示新增
     * @param server 站点信息
     * @throws JSONException
     */
    public void saveServer(int index, JSONObject server) throws JSONException {
        if (index == -1) {
            this.getServers().put(server);
        } else {
            // put(index, ...) replaces that entry; an index past the end fills the gap with nulls.
            this.getServers().put(index, server);
        }
        this.saveList();
    }

    /**
     * 删除FTP记录
     * 
     * @param indexes 删除的索引号
     */
    @SuppressLint("NewApi")
    public void removeServers(String[] indexes) {
        JSONArray servers = this.getServers();
        // Removed from the highest index down, so each removal leaves the lower indexes in place.
        Arrays.sort(indexes, (a, b) -> Integer.compare(Integer.parseInt(b), Integer.parseInt(a)));
        // Example: "0,2" is sorted to "2","0", so removing 2 and then 0 deletes the two intended
        // records.
        for (String s : indexes) {
            servers.remove(Integer.parseInt(s));
        }
        this.saveList();
    }
}
