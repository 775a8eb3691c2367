/*
 * Backs a web-view FTP/FTPS file browser whose JavaScript-callable methods list, create, rename,
 * delete, download, upload and edit files on a saved site. buildDefaultJson loads the site entry
 * selected by index, opens an FtpSession into connection and registers this object as the
 * copy-stream listener; the other methods then work through that connection's client, so it has to
 * run first. Checks run inline and return a message string or JSON, while bulk work goes to
 * background threads. Editing downloads to a temp file, opens EditorActivity with request code 9,
 * and onActivityResult uploads the edited file.
 */
package com.evrator.android.filemanager;

import app.text.PathUtils;
import app.config.Config;
import app.log.Log2;
import app.web.AppUtils;
import app.web.BaseActivity;
import app.util.FileUtils2;
import app.util.ObjectFormatter;
import app.util.ReflectionUtils;
import app.util.BackgroundRunner;
import app.transfer.FtpSession;
import app.filebrowser.BrowserTask;
import app.filebrowser.FileBrowserBridge;
import app.filebrowser.FileDownloadThread;
import app.filebrowser.FtpOperationThread;
import app.filebrowser.TransferStatusThread;
import app.filebrowser.UploadTask;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.UUID;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPConnectionClosedException;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.io.CopyStreamEvent;
import org.apache.commons.net.io.CopyStreamListener;

public class FtpClientActivity extends FileBrowserBridge implements CopyStreamListener {
	/**
	 * Compared with the result of connection.connect(); any other value counts as a failed
	 * connection.
	 */
	public static final int	SUCCESS_CODE	= 0;

	/**
	 * Set by buildDefaultJson and shared by every later call through its client field.
	 */
	public FtpSession		connection;

	@Override
	public final void bytesTransferred(CopyStreamEvent event) {
		// Forwards the cumulative total, the size of the last chunk and the stream size to the
		// throttled overload.
		bytesTransferred(event.getTotalBytesTransferred(), event.getBytesTransferred(), event.getStreamSize());
	}

	@Override
	public final void bytesTransferred(long totalBytesTransferred, int bytesTransferred, long streamSize) {
		// report progress at most once per second
		if (System.currentTimeMillis() - lastUpdate < 1000L) {
			return;
		}
		// The timestamp is reset before starting the thread, so with lastUpdate at 0 ms a callback
		// at 400 ms returns early, and one at 1100 ms starts a thread and moves lastUpdate to
		// 1100.
		lastUpdate = System.currentTimeMillis();
		// Only the cumulative byte count reaches the status thread; chunk and stream sizes are
		// dropped.
		new TransferStatusThread(this, totalBytesTransferred).start();
	}

	@Override
	public final JSONObject buildDefaultJson() {
		JSONObject jo = new JSONObject();
		try {
			// index is parsed as an array position, so a non-numeric value throws and the catch
			// block returns code -1.
			site = app.loadSites().getJSONObject(Integer.parseInt(index));
			// Only the type "ftps", compared case-insensitively, turns on the secure session;
			// every other type connects as plain FTP.
			boolean secure = "ftps".equalsIgnoreCase(site.getString("type"));
			String host = site.getString("addr");
			// The port is stored as a string in the site JSON and parsed here; a malformed port
			// also ends in the catch block.
			int port = Integer.parseInt(site.getString("port"));
			String user = site.getString("username");
			String password = site.getString("password");
			FtpSession c = new FtpSession();
			c.host = host;
			c.user = user;
			c.password = password;
			c.port = port;
			c.secure = secure;
			connection = c;
			jo.put("name", site.getString("name"));
			jo.put("index", index);
			int code = connection.connect();
			// On this path code is stored as a string, while the catch block below stores the
			// integer -1.
			jo.put("code", String.valueOf(code));
			JSONArray listing = new JSONArray();
			if (code == SUCCESS_CODE) {
				// Passive mode is chosen before the first listing, and only after a successful
				// connect.
				connection.client.enterLocalPassiveMode();
				ftpDir = connection.currentDirectory();
				listing = toJsonList(connection.client.listFiles());
			}
			jo.put("data", listing);
			jo.put("path", ftpDir);
			// Registers this object so transfers on the client report progress through
			// bytesTransferred.
			connection.client.setCopyStreamListener(this);
		} catch (Exception e) {
			Log2.error("FtpClientActivity", e);
			jo.put("code", -1);
			jo.put("message", e.getMessage());
		}
		return jo;
	}

	@Override
	public final JSONObject buildJson(String dir) {
		JSONObject jo = new JSONObject();
		String message = "";
		boolean success = false;
		try {
			// "." means stay in the current directory and becomes empty, so no directory change is
			// made.
			if (".".equalsIgnoreCase(dir)) {
				dir = "";
			}
			// ".." goes to the parent directory; any other non-empty value is passed to
			// changeWorkingDirectory as a relative or absolute path.
			if (dir.equals("..")) {
				connection.client.changeToParentDirectory();
			} else if (ObjectFormatter.isNotEmpty(dir)) {
				connection.client.changeWorkingDirectory(dir);
			}
			String cwd = connection.currentDirectory();
			// An empty working directory is treated like a dropped connection, which leads to
			// notifyClosed with success left false.
			if (ObjectFormatter.isAnyEmpty(cwd)) {
				throw new FTPConnectionClosedException();
			}
			jo.put("data", toJsonList(connection.client.listFiles()));
			jo.put("path", cwd);
			success = true;
		} catch (FTPConnectionClosedException | SocketException e) {
			notifyClosed();
		} catch (Exception e) {
			Log2.error("FtpClientActivity", e);
			message = BaseActivity.localized("操作失败", "Operation failed");
		}
		jo.put("success", success);
		jo.put("message", message);
		return jo;
	}

	@JavascriptInterface
	public String createDir(String dir, String name) {
		if (ObjectFormatter.isAnyEmpty(name)) {
			return BaseActivity.localized("请输入文件夹名称", "Please input folder name");
		}
		try {
			// A null return tells the caller the folder was made; a false result from the server
			// falls through to the generic failure message.
			if (connection.client.makeDirectory(name)) {
				return null;
			}
		} catch (FTPConnectionClosedException | SocketException e) {
			notifyClosed();
			// After notifyClosed, null is returned, so no error message is shown on top of the
			// closed-connection handling.
			return null;
		} catch (IOException e) {
			Log2.error("FtpClientActivity", e);
			return e.getMessage();
		}
		return BaseActivity.localized("创建失败", "Create folder failed");
	}

	@JavascriptInterface
	public String createFile(String dir, String name) {
		if (ObjectFormatter.isAnyEmpty(name)) {
			return BaseActivity.localized("请输入文件名称", "Please input file name");
		}
		InputStream in = null;
		File tmpFile = null;
		String remote = PathUtils.join(dir, "/", name);
		try {
			// Local scratch space is the site's "store" folder, or Download on external storage
			// when it is empty.
			String cacheDir = site.getString("store");
			if (ObjectFormatter.isAnyEmpty(cacheDir)) {
				cacheDir = new File(AppUtils.externalStorageDir(), "Download").getAbsolutePath();
			}
			FTPClient client = connection.client;
			FTPFile[] files = client.listFiles(dir);
			for (FTPFile f : files) {
				// The check ignores case, so creating "a.txt" is refused when "A.TXT" already
				// exists.
				if (f.getName().equalsIgnoreCase(name)) {
					return BaseActivity.localized("文件" + name + "已存在", "File " + name + " already exists");
				}
			}
			// A random UUID name keeps the scratch file from clashing with existing files in the
			// store folder.
			tmpFile = new File(cacheDir, UUID.randomUUID().toString());
			FileUtils2.writeFile(tmpFile, "");
			in = new FileInputStream(tmpFile);
			// Uploading the empty scratch file creates a zero-byte remote file at dir/name.
			boolean success = client.storeFile(remote, in);
			in.close();
			if (!success) {
				return BaseActivity.localized("创建文件失败", "Create file failed");
			}
		} catch (Exception e) {
			Log2.error("FtpClientActivity", e);
			return BaseActivity.localized("创建文件失败", "Create file failed");
		} finally {
			// The scratch file is deleted on every path, including early returns and exceptions.
			if (tmpFile != null) {
				tmpFile.delete();
			}
			ReflectionUtils.closeAll(in);
		}
		return null;
	}

	@JavascriptInterface
	public String del(String dir, String[] files, String[] folders) {
		JSONObject ret = new JSONObject();
		boolean success = false;
		String message = Config.defaultMessage();
		try {
			// No FTP command is issued here; the selection is checked and a JSON verdict with
			// success and message is returned.
			if (files.length == 0 && folders.length == 0) {
				throw new Exception(BaseActivity.localized("请选择要删除的文件", "Please select file to remove"));
			} else if (folders.length > 1) {
				throw new Exception(BaseActivity.localized("一次只能删除一个文件夹", "Can only remove one folder at a time."));
			} else if (folders.length == 1) {
				// A selected folder may only hold files; one subfolder rejects the whole request.
				String path = dir + "/" + folders[0];
				FTPFile[] child = connection.client.listFiles(path);
				for (FTPFile f : child) {
					if (f.isDirectory()) {
						throw new Exception(BaseActivity.localized("目录包含子文件夹", "The folder to delete contains sub folder"));
					}
				}
			}
			success = true;
		} catch (FTPConnectionClosedException | SocketException e) {
			notifyClosed();
			// A closed connection is reported as success with the default message once
			// notifyClosed has run.
			success = true;
		} catch (Exception e) {
			Log2.error("FtpClientActivity", e);
			message = e.getMessage();
		}
		ret.put("success", success);
		ret.put("message", message);
		return ret.toJSONString();
	}

	@JavascriptInterface
	public void del2(String dir, String[] files, String[] folders) {
		new FtpOperationThread(this, dir, files, folders, 0).start();
	}

	@JavascriptInterface
	public String download(String dir, String[] files, String[] folders) {
		String message = "";
		JSONObject json = new JSONObject();
		boolean exists = false;
		boolean success = false;
		try {
			if (folders.length > 1) {
				throw new Exception(BaseActivity.localized("只能选择一个文件夹", "Can only select one folder once a time"));
			}
			FTPClient client = connection.client;
			String cacheDir = site.getString("store");
			if (ObjectFormatter.isAnyEmpty(cacheDir)) {
				cacheDir = new File(AppUtils.externalStorageDir(), "Download").getAbsolutePath();
			}
			String path = null;
			ArrayList<String> fileList = new ArrayList<String>();
			if (folders.length == 1) {
				path = dir + "/" + folders[0];
				FTPFile[] child = client.listFiles(path);
				for (FTPFile f : child) {
					if (f.isDirectory()) {
						throw new Exception(BaseActivity.localized("目录包含子文件夹", "The folder contains sub folder"));
					} else {
						// Folder contents are listed as "folder/name" paths relative to the local
						// store folder.
						String entry = folders[0] + "/" + f.getName();
						// Every local target must resolve inside the store folder, so a name such
						// as "../x" rejects the request.
						if (!isInsideDir(cacheDir, entry)) {
							throw new Exception(BaseActivity.localized("文件名无效", "Invalid file name"));
						}
						fileList.add(entry);
					}
				}
				// exists becomes true if any target, or the selected folder, is already present
				// locally.
				if (new File(cacheDir, folders[0]).exists()) {
					exists = true;
				}
			}
			for (String f : files) {
				if (!isInsideDir(cacheDir, f)) {
					throw new Exception(BaseActivity.localized("文件名无效", "Invalid file name"));
				}
				File cacheFile = new File(cacheDir, f);
				fileList.add(f);
				if (cacheFile.exists()) {
					exists = true;
				}
			}
			json.put("files", new JSONArray(fileList));
			json.put("dir", dir);
			success = true;
		} catch (FTPConnectionClosedException | SocketException e) {
			notifyClosed();
			success = true;
		} catch (Exception e) {
			Log2.error("FtpClientActivity", e);
			message = e.getMessage();
		}
		json.put("success", success);
		json.put("message", message);
		json.put("exists", exists);
		return json.toJSONString();
	}

	@JavascriptInterface
	public void download2(String dir, String[] files) {
		String cacheDir = site.getString("store");
		if (ObjectFormatter.isAnyEmpty(cacheDir)) {
			cacheDir = new File(AppUtils.externalStorageDir(), "Download").getAbsolutePath();
		}
		try {
			// All names are checked before the download thread starts; one name outside the store
			// folder cancels the whole batch.
			for (String f : files) {
				if (!isInsideDir(cacheDir, f)) {
					AppUtils.showMessage(this, BaseActivity.localized("文件名无效", "Invalid file name"), null);
					return;
				}
			}
		} catch (IOException e) {
			Log2.error("FtpClientActivity", e);
			AppUtils.showMessage(this, BaseActivity.localized("下载失败", "Download failed"), null);
			return;
		}
		new FileDownloadThread(this, dir, files, 0).start();
	}

	private static boolean isInsideDir(String baseDir, String name) throws IOException {
		// Canonical paths resolve ".." and symbolic links, so the comparison works on the real
		// target location.
		String base = new File(baseDir).getCanonicalPath();
		String target = new File(base, name).getCanonicalPath();
		// The separator is appended so that a sibling such as /sdcard/Download2/x does not match
		// the base /sdcard/Download, and a name resolving to the base itself returns false.
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.startsWith(prefix);
	}

	@JavascriptInterface
	public void edit(String dir, String name) {
		String cacheDir = site.getString("store");
		if (ObjectFormatter.isAnyEmpty(cacheDir)) {
			cacheDir = new File(AppUtils.externalStorageDir(), "Download").getAbsolutePath();
		}
		String error = null;
		String remote = PathUtils.join(dir, "/", name);
		// The remote file is copied into a randomly named file in the store folder, which is later
		// handed to the editor.
		File tmpFile = new File(cacheDir, UUID.randomUUID().toString());
		File parentDir = tmpFile.getParentFile();
		// mkdir creates only the last folder level; a missing grandparent leaves it uncreated.
		if (!parentDir.exists()) {
			parentDir.mkdir();
		}
		try {
			Log2.info("FtpClientActivity", "retrieve " + remote + "->" + tmpFile.getAbsolutePath());
			boolean success;
			// try-with-resources closes the stream before the success flag and the file are
			// checked.
			try (OutputStream out = new FileOutputStream(tmpFile)) {
				success = connection.client.retrieveFile(remote, out);
			}
			if (!success) {
				error = BaseActivity.localized("下载失败", "Download failed");
			}
		} catch (FTPConnectionClosedException | SocketException e) {
			notifyClosed();
			// A closed connection ends the edit silently after notifyClosed, without a message or
			// editor launch.
			return;
		} catch (Exception e) {
			Log2.error("FtpClientActivity", e);
			error = e.getMessage();
		}
		// A missing temp file counts as a failure even when retrieveFile reported success.
		if (!tmpFile.isFile()) {
			error = BaseActivity.localized("下载失败", "Download failed");
		}
		if (ObjectFormatter.isNotEmpty(error)) {
			AppUtils.showMessage(this, error, null);
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putString("file", tmpFile.getAbsolutePath());
		bundle.putString("remote", remote);
		// Request code 9 is the one onActivityResult matches to upload the edited file.
		AppUtils.launchForResult(this, EditorActivity.class, bundle, 9);
	}

	@JavascriptInterface
	public void finishForResult() {
		if (connection != null) {
			// The background task with code 11 is queued only when a connection was opened; the
			// activity finishes either way.
			BackgroundRunner.runInBackground(new BrowserTask(this, connection, 11));
		}
		setResult(RESULT_FIRST_USER, new Intent());
		finish();
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 9) {
			if (data != null && data.getExtras() != null) {
				String remote = data.getStringExtra("remote");
				String file = data.getStringExtra("file");
				// Both the remote path and the local file path must be present before anything is
				// uploaded.
				if (ObjectFormatter.isAnyEmpty(remote, file)) {
					return;
				}
				File local = new File(file);
				// A missing or non-regular local file ends the flow without uploading.
				if (!local.isFile()) {
					return;
				}
				if (ObjectFormatter.isAnyEmpty(remote)) {
					return;
				}
				// The upload runs off the UI thread, sending the edited local file back to its
				// original remote path.
				BackgroundRunner.runInBackground(new UploadTask(this, local, remote));
			}
		}
	}

	@JavascriptInterface
	public String rename(String dir, String name, String newName) {
		// All three arguments must be non-empty; the old and new paths are both built under the
		// same dir.
		if (AppUtils.allNotEmpty(dir, name, newName)) {
			FTPClient client = connection.client;
			String oldPath = PathUtils.join(dir, "/", name), newPath = PathUtils.join(dir, "/", newName);
			try {
				if (client.rename(oldPath, newPath)) {
					// The default message is returned on success and also after a closed
					// connection is handled.
					return Config.defaultMessage();
				}
			} catch (FTPConnectionClosedException | SocketException e) {
				notifyClosed();
				return Config.defaultMessage();
			} catch (IOException e) {
				Log2.error("FtpClientActivity", e);
				return e.getMessage();
			}
			return BaseActivity.localized("操作失败", "Operation failed");
		} else {
			return BaseActivity.localized("参数错误", "Parameter error");
		}
	}

	@JavascriptInterface
	public void upload(String dir, String[] files, String dirs[]) {
		// Uses the same operation thread as del2, with mode 1 instead of 0.
		new FtpOperationThread(this, dir, files, dirs, 1).start();
	}
}
