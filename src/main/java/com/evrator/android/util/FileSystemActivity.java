/*
 * Serves a web page filled from the localdir.htm asset and lets its JavaScript browse and change
 * local storage through the @JavascriptInterface methods. onNewIntent reads the launch extras and
 * loadLocalDir picks the storage root and start folder, writing the filled template into title.
 * The page then calls back to list a folder (openDirLocal, which builds rows with buildFileList)
 * and to create, rename, delete, copy or move entries. copy and move fill clipboard and pasteMode,
 * which paste consumes and always resets to 0. When picking files, filter checks the selection
 * against the ModeFilter rules and finishForResult hands it back to the caller and remembers the
 * folder.
 */
package com.evrator.android.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

import app.filebrowser.ModeFilter;
import app.filebrowser.SortComparator;
import app.log.Log2;
import app.util.ObjectFormatter;
import app.web.App;
import app.web.AppUtils;
import app.web.BaseActivity;
import app.web.LocaleHelper;
import app.web.Payload;
import app.web.WebActivity;

import org.apache.commons.io.FileUtils;

public class FileSystemActivity extends WebActivity {

    /**
     * Holds File objects resolved by copy or move. Each call replaces the previous content, and
     * paste reads from it.
     */
    public final ArrayList clipboard = new ArrayList();
    public volatile int pasteMode = 0;
    // 剪贴模式，0初始 1复制 2剪切

    public String mode = "view";
    /**
     * Read only by filter, which casts it to ModeFilter to pick the selection rule.
     */
    public Payload fileFilter;
    public String buttons;
    public String workDir;
    public String sortOrder = "1";
    /**
     * Set by loadLocalDir. Folders whose absolute path equals this string get no ".." row and are
     * flagged as root.
     */
    public String rootDir;
    /**
     * Copied as-is into the result Intent by finishForResult, so the caller can match the answer
     * to its request.
     */
    public String uuid;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        // mode and buttons must be set before loadLocalDir, because it writes them into the
        // template parameters.
        Bundle extras = intent.getExtras();
        mode = extras.getString("mode");
        fileFilter = (Payload) extras.getSerializable("filter");
        buttons = extras.getString("buttons");
        workDir = extras.getString("workDir");
        uuid = extras.getString("uuid");
        // 没有设置打开目录的情况下，并且是select模式，使用上次打开的目录
        if (ObjectFormatter.isAnyEmpty(workDir) && "select".equalsIgnoreCase(mode)) {
            workDir = App.instance.prefs.getString("pref_last_open_folder", "");
        }
        // Fills title before the superclass handler runs.
        loadLocalDir(workDir);
        super.onNewIntent(intent);
    }

    /**
     * 加载本地目录的HTML模板
     */
    public final void loadLocalDir(String workDir) {
        String template = AppUtils.readAsset(this, "localdir.htm");
        HashMap params = new HashMap();
        // The start folder is chosen in order: primary external storage, then the saved
        // pref_local_root if it is still one of androidDataRoots, then workDir if it names an
        // existing directory.
        String startDir = "";
        File storage = AppUtils.externalStorageDir();
        if (storage != null) {
            // Example: "/storage/emulated/0/" becomes "/storage/emulated/0", so later string
            // comparisons with File.getAbsolutePath results match.
            startDir = ObjectFormatter.trimTrailingChars(storage.getAbsolutePath(), "/");
        }
        rootDir = startDir;
        // 获取根目录列表
        ArrayList roots = AppUtils.androidDataRoots();
        // 根目录列表不为空时，优先使用上次选择的根目录
        if (!roots.isEmpty()) {
            String lastRootDir = App.instance.prefs
                    .getString("pref_local_root", "");
            // A saved root that is no longer among the returned roots is ignored and the storage
            // root is kept.
            if (!ObjectFormatter.isAnyEmpty(lastRootDir) && roots.contains(lastRootDir)) {
                startDir = lastRootDir;
            }
        }
        rootDir = startDir;
        // workDir only moves the start folder and never the root, so a valid workDir below the
        // root gives "root" = "0".
        if (ObjectFormatter.isNotEmpty(workDir)) {
            File fwd = new File(workDir);
            if (fwd.isDirectory()) {
                startDir = fwd.getAbsolutePath();
            }
        }
        params.put("path", startDir);
        params.put("mode", mode);
        params.put("buttons", buttons);
        // "1" only when no usable workDir was given, or when workDir is the root itself.
        params.put("root", startDir.equals(rootDir) ? "1" : "0");
        params.put("lan", LocaleHelper.currentLanguage());
        // The filled page is kept in title, not loaded directly.
        title = AppUtils.fillTemplate(template, params, true);
    }

    /**
     * Builds the JSON rows for one folder: an optional ".." row first, then one row per file with
     * name, human-readable size, formatted modification time, isdir and write.
     */
    public final JSONArray buildFileList(File[] fileArray, String currentPath) {
        JSONArray list = new JSONArray();
        // Sorts the passed array in place, so the caller's array order changes too.
        Arrays.sort(fileArray, new SortComparator(this, 1));
        // 不是根目录的话，也就是有父目录，就增加一个上级目录的入口
        if (!currentPath.equals(rootDir)) {
            JSONObject item = new JSONObject();
            item.put("name", "..");
            item.put("size", "");
            item.put("time", "");
            item.put("isdir", true);
            list.add(item);
        }
        for (File file : fileArray) {
            JSONObject item = new JSONObject();
            item.put("name", file.getName());
            if (file.isDirectory()) {
                item.put("size", "");
            } else {
                long len = file.length();
                String size;
                // Sizes use float division and two decimals: 1536 bytes is at least 1024, so 1536
                // / 1024 gives "1.50KB"; 500 bytes gives "500Bytes". Folders get an empty size.
                if (len >= AppUtils.GIGABYTE) {
                    size = String.format("%.2f", (len * 1.0f / AppUtils.GIGABYTE)) + "GB";
                } else if (len >= AppUtils.MEGABYTE) {
                    size = String.format("%.2f", (len * 1.0f / AppUtils.MEGABYTE)) + "MB";
                } else if (len >= 1024L) {
                    size = String.format("%.2f", (len * 1.0f / 1024L)) + "KB";
                } else {
                    size = len + "Bytes";
                }
                item.put("size", size);
            }
            Date date = new Date(file.lastModified());
            item.put("time", ObjectFormatter.DATE_TIME_FORMAT.format(date));
            item.put("isdir", file.isDirectory());
            // write is only added for entries that are a directory or a regular file.
            if (file.isDirectory()) {
                item.put("write", file.canWrite());
            } else if (file.isFile()) {
                item.put("write", file.canWrite());
            }
            list.add(item);
        }
        return list;
    }

    /**
     * 更改排序方式
     */
    @JavascriptInterface
    public void setSort(String sort) {
        this.sortOrder = sort;
    }

    /**
     * Returns null on success and a localized message on failure, so the page treats any non-null
     * result as an error.
     */
    @JavascriptInterface
    public String localCreateDir(String currentPath, String newDir) {
        String error = null;
        if (ObjectFormatter.isAnyEmpty(newDir)) {
            error = BaseActivity.localized("请输入文件夹名称", "Please input folder name");
        } else {
            File folder = new File(currentPath, newDir);
            if (folder.isDirectory()) {
                error = BaseActivity.localized("文件夹已经存在", "Folder already exists");
            } else {
                // mkdir creates only one level. It fails if the parent is missing or a regular
                // file already has that name, because the isDirectory check above lets files
                // through.
                boolean success = folder.mkdir();
                if (!success) {
                    error = BaseActivity.localized("创建失败", "Create folder failed");
                }
            }
        }
        return error;
    }

    /**
     * 加载sdcard或者某个目录
     *
     * @param path - 要加载的目录路径
     * @param dir  - 进入的目录
     */
    @JavascriptInterface
    public String openDirLocal(String path, String dir) {
        // Returns a JSON string with data, path, root and write on success. On any exception only
        // success=false and a localized message are set.
        boolean success = false;
        String message = "";
        JSONObject param = new JSONObject();
        try {
            File directory = new File(path);
            File target;
            // "." re-lists path itself, for example after a change; ".." goes to its parent; any
            // other value is treated as a child name.
            if (dir.equals("..")) {
                // getParentFile returns null at the filesystem root. The listFiles call below then
                // throws, and the catch reports failure.
                target = directory.getParentFile();
            } else if (dir.equals(".")) {
                target = directory;
            } else {
                target = new File(directory, dir);
            }
            // listFiles returns null for a non-directory or an unreadable folder; that case is
            // shown as an empty listing.
            File[] fs = target.listFiles();
            if (fs == null) {
                fs = new File[0];
            }
            // 筛去名称以点字符开头的文件夹或者
            // 文件
            ArrayList<File> list = new ArrayList<>();
            for (File f : fs) {
                // 隐藏文件（文件名以.开头的）
                boolean hide = f.getName().startsWith(".");
                // 文件夹名称以com.fanglz开头的隐藏
                hide |= f.getName().startsWith("com.evrator");
                // Dot-files and names with the prefix checked above never reach the page.
                if (!hide) {
                    list.add(f);
                }
            }
            fs = list.toArray(new File[]{});
            JSONArray fileList = buildFileList(fs, target.getAbsolutePath());
            param.put("data", fileList);
            param.put("path", target.getAbsolutePath());
            // 是否是根目录
            boolean isRoot = target.getAbsolutePath().equals(rootDir);
            // Same exact string comparison with rootDir that buildFileList uses for the ".." row.
            param.put("root", isRoot);
            param.put("write", target.canWrite());
            success = true;
        } catch (Exception e) {
            Log2.error("FileSystemActivity", e);
            message = BaseActivity.localized("操作失败", "Operation failed");
        }
        param.put("success", success);
        param.put("message", message);
        return param.toString();
    }

    /**
     * 删除指定的目录或者文件
     */
    @JavascriptInterface
    public String localDel(String path, String[] files, String[] directories) {
        // Files are deleted before folders. The first failed file delete throws and stops the
        // whole call, and entries already deleted stay deleted. Names that do not exist, or are
        // not of the expected kind, are skipped silently.
        boolean success = false;
        String message = "";
        JSONObject param = new JSONObject();
        try {
            for (String f : files) {
                File file = new File(path, f);
                if (file.isFile() && !file.delete()) {
                    throw new IOException("Unable to delete file: " + file);
                }
            }
            for (String d : directories) {
                File oldFile = new File(path, d);
                if (oldFile.isDirectory()) {
                    // Deletes the folder and all of its contents recursively.
                    FileUtils.deleteDirectory(oldFile);
                }
            }
            success = true;
        } catch (Exception e) {
            Log2.error("FileSystemActivity", e);
            message = BaseActivity.localized("操作失败", "Operation failed");
        }
        param.put("success", success);
        param.put("message", message);
        return param.toString();
    }

    /**
     * 重命名目录，文件
     * 一次只能选择一个，所以是用String进行判断
     */
    @JavascriptInterface
    public String localRename(String path, String oldName, String newName) {
        // Unlike localCreateDir, this returns a message in every case, including "Operation
        // success", so null does not mean success here.
        String error = null;
        if (!AppUtils.allNotEmpty(path, oldName, newName)) {
            error = BaseActivity.localized("参数错误", "Parameter error");
        } else {
            File old = new File(path, oldName);
            if (!old.exists()) {
                error = BaseActivity.localized("文件不存在", "File not exists");
            } else {
                File newFile = new File(path, newName);
                if (newFile.exists()) {
                    error = BaseActivity.localized("目标文件已存在", "Target file exists");
                } else {
                    // Both names are resolved in the same folder, so this only renames in place.
                    boolean success = old.renameTo(newFile);
                    if (success) {
                        error = BaseActivity.localized("操作成功", "Operation success");
                    } else {
                        error = BaseActivity.localized("操作失败", "Operation failed");
                    }
                }
            }
        }
        return error;
    }

    /**
     * 复制文件，目录
     */
    @JavascriptInterface
    public void copy(String currentPath, String[] selectedFiles) {
        // Replaces the previous selection. Nothing is copied until paste runs.
        clipboard.clear();
        for (String f : selectedFiles) {
            clipboard.add(new File(currentPath, f));
        }
        pasteMode = 1;
    }

    /**
     * 剪贴，目录，文件
     */
    @JavascriptInterface
    public void move(String currentPath, String[] selectedFiles) {
        clipboard.clear();
        for (String f : selectedFiles) {
            clipboard.add(new File(currentPath, f));
        }
        // Mode 2 makes paste use renameTo instead of copying.
        pasteMode = 2;
    }

    /**
     * 根目录列表
     */
    @JavascriptInterface
    public String localRoots() {
        // Returns a JSON array of androidDataRoots, with the primary storage path appended at the
        // end if it is not already in the list.
        String storageRoot = "";
        File storage = AppUtils.externalStorageDir();
        if (storage != null) {
            storageRoot = ObjectFormatter.trimTrailingChars(storage.getAbsolutePath(), "/");
        }
        ArrayList roots = AppUtils.androidDataRoots();
        if (!roots.contains(storageRoot)) {
            // 主目录添加到列表中
            roots.add(storageRoot);
        }
        JSONArray arr = new JSONArray();
        arr.addAll(roots);
        return arr.toJSONString();
    }

    /**
     * 切换根目录
     */
    @JavascriptInterface
    public void switchStorage(String root) {
        if (ObjectFormatter.isAnyEmpty(root)) {
            return;
        }
        // The saved root is only honoured by loadLocalDir if it is among androidDataRoots.
        App.instance.putPref("pref_local_root", root);
        // null workDir makes the page start at the chosen root, and the page is rebuilt from the
        // new title.
        loadLocalDir(null);
        super.reload();
    }

    @JavascriptInterface
    public String paste(String toDir) {
        // Returns null when every entry succeeded; otherwise a localized message or an exception
        // message.
        if (pasteMode != 2 && pasteMode != 1) {
            return BaseActivity.localized("请先进行复制或移动操作", "Please copy or move first");
        }
        if (clipboard.isEmpty()) {
            return BaseActivity.localized("没有选择要操作的文件", "No file selected");
        }
        File targetDir = new File(toDir);
        if (!targetDir.isDirectory()) {
            return BaseActivity.localized("路径不是文件夹", "path is not a folder");
        }
        String msg = null;
        // Entries are processed in clipboard order. Processing stops at the first missing source,
        // existing target or failed move, and entries already handled stay moved or copied.
        for (Object obj : clipboard) {
            File source = (File) obj;
            if (!source.exists()) {
                // 文件不存在，提示后停止
                pasteMode = 0;
                msg = BaseActivity.localized("文件", "File ") + source.getAbsolutePath() + BaseActivity.localized("不存在", " not exists");
                break;
            } else {
                String name = source.getName();
                File newFile = new File(targetDir, name);
                if (newFile.exists()) {
                    // 选择的在新目录中已存在
                    pasteMode = 0;
                    msg = BaseActivity.localized("目标文件", "Target file ") + newFile.getAbsolutePath() + BaseActivity.localized("已存在，操作中止", " already exists, operation stop");
                    break;
                } else {
                    if (pasteMode == 2) {
                        // 移动模式
                        if (!source.renameTo(newFile)) {
                            // File.renameTo can fail, for example across storage volumes, and that
                            // ends the paste with this message.
                            pasteMode = 0;
                            msg = BaseActivity.localized("文件", "File ") + source.getAbsolutePath() + BaseActivity.localized("移动失败", " move failed");
                            break;
                        }
                    } else if (pasteMode == 1) {
                        // 复制
                        try {
                            // A regular file is copied on its own; anything else is copied as a
                            // whole folder tree.
                            if (source.isFile()) {
                                FileUtils.copyFile(source, newFile);
                            } else {
                                FileUtils.copyDirectory(source, newFile);
                            }
                        } catch (Exception e) {
                            pasteMode = 0;
                            // Returns at once with the exception text and skips the remaining
                            // entries.
                            return e.getMessage();
                        }
                    }
                }
            }
        }
        // Resets after every paste, even a successful one, so clipboard keeps its entries but a
        // second paste needs a new copy or move.
        pasteMode = 0;
        return msg;
    }

    @JavascriptInterface
    public void openFileLocal(String path, String file) {
        // Does nothing when the name does not resolve to a regular file.
        File f = new File(path, file);
        if (!f.isFile()) {
            return;
        }

        String extension = MimeTypeMap.getFileExtensionFromUrl(f.getName());
        try {
            // When no MIME type is known for the extension, the wildcard type lets the system
            // offer any viewer.
            String mimeType = MimeTypeMap.getSingleton()
                    .getMimeTypeFromExtension(extension);
            if (mimeType == null) {
                mimeType = "*/*";
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri data = Uri.fromFile(f);
            intent.setDataAndType(data, mimeType);
            // Failures here, such as no activity able to view the data, are caught and shown as a
            // long toast.
            startActivity(intent);
        } catch (Exception e) {
            String msg = BaseActivity.localized("不能打开该文件!", "Cannot open the file!");
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 处理自定义的按钮事件
     */
    @JavascriptInterface
    public String filter(String path, String[] files, String[] directories) {
        // The local mode is the ModeFilter value and hides the mode field. Cases 0, 2 and default
        // return null when the selection is accepted, while case 1 returns "".
        int mode = ((ModeFilter) fileFilter).mode;
        String error = null;
        switch (mode) {
            // An empty selection passes. For example, files=[] and directories=["a","b"] fails
            // with the one-folder message.
            case 0:
                // 只能选择文件夹，最多一个
                if (files.length > 0) {
                    error = BaseActivity.localized("只能选择文件夾", "Can only select folder");
                } else if (directories.length > 1) {
                    error = BaseActivity.localized("只能选择一个文件夹", "Can only select one folder once a time");
                }
                break;
            case 1:
                // 只能选择一个文件夹，并且不能选择包含子文件夹的文件夹
                if (directories.length > 1) {
                    error = BaseActivity.localized("一次最多只能选择一个文件夹", "Can only select one folder at a time");
                } else {
                    // Only direct children are checked. An unreadable folder lists as null and
                    // therefore passes.
                    if (directories.length == 1) {
                        File d = new File(path, directories[0]);
                        File[] fs = d.listFiles();
                        if (fs == null) {
                            fs = new File[0];
                        }
                        for (File f : fs) {
                            if (f.isDirectory()) {
                                error = BaseActivity.localized("选择的文件夹包含子文件夹", "The directory selected contains sub directory");
                                break;
                            }
                        }
                    }
                    // A single file with no folder also passes this case.
                    if (error == null) {
                        if (files.length == 0 && directories.length == 0) {
                            error = BaseActivity.localized("没有选择文件", "Please select a file");
                        } else {
                            error = "";
                        }
                    }
                }
                break;
            case 2:
                // 只能选择一个文件
                if (directories.length > 0) {
                    // Exactly one file and no folders are required.
                    error = BaseActivity.localized("只能选择文件", "Can only select file");
                } else if (files.length == 0) {
                    error = BaseActivity.localized("请选择文件", "Please select one file");
                } else if (files.length > 1) {
                    error = BaseActivity.localized("只能选择一个文件", "Can only select one file once a time");
                }
                break;
            // Exactly one folder and no files are required.
            default:
                // 只能选择一个文件夹
                if (files.length > 0) {
                    error = BaseActivity.localized("只能选择文件夾", "Can only select folder");
                } else if (directories.length == 0) {
                    error = BaseActivity.localized("请选择文件夹", "Please select one folder");
                } else if (directories.length > 1) {
                    error = BaseActivity.localized("只能选择一个文件夹", "Can only select one folder once a time");
                }
                break;
        }
        return error;
    }

    /**
     * 处理文件选择后返回到主activity处理
     */
    @JavascriptInterface
    public void finishForResult(String path, String[] files, String[] directories) {
        // The selection goes back under the keys dir, files, dirs and uuid, with RESULT_FIRST_USER
        // as the result code.
        Intent data = new Intent();
        data.putExtra("dir", path);
        data.putExtra("files", files);
        data.putExtra("dirs", directories);
        data.putExtra("uuid", uuid);
        // 在下次打开的时候，选择上次打开的目录
        if ("select".equalsIgnoreCase(mode)) {
            // The folder is only remembered when something was chosen; onNewIntent reads it back
            // when no workDir is given in select mode.
            if ((files != null && files.length > 0) || (directories != null && directories.length > 0)) {
                // 保存到配置文件中，用于打开时找到对应的目录路径
                App.instance.putPref("pref_last_open_folder", path);
            }
        }
        setResult(Activity.RESULT_FIRST_USER, data);
        finish();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key press, so the superclass never handles it. Other keys are passed
        // on.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
