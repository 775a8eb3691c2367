/*
 * Activity base that shows one loading dialog counted by showMask and hideMask. It also passes
 * JSON arguments to page scripts through a store where each key is read once, and it exposes
 * screen and log helpers to JavaScript. pendingArgs is created by WebActivity's constructor, not
 * here.
 */
package app.web;

import android.app.Activity;
import android.app.ProgressDialog;
import android.webkit.JavascriptInterface;

import java.util.HashMap;

import app.config.Config;
import app.log.Log2;

public abstract class BaseActivity extends Activity {
	public ProgressDialog progressDialog;
	public volatile int maskCount;
	public HashMap pendingArgs;

	/**
	 * A Config.languageIndex of 0 picks the first text and 1 picks the second.
	 */
	public static String localized(String msgCn, String msgOther) {
		String[] opts = { msgCn, msgOther };
		return opts[Config.languageIndex];
	}

	public final synchronized void hideMask() {
		Log2.debug("d", "hideMask:" + maskCount);
		// The dialog is reference counted: two showMask calls followed by one hideMask keep it
		// open, and the second hideMask dismisses it. Extra hides reset the count to 0.
		maskCount = maskCount - 1;
		if (maskCount <= 0 && progressDialog != null) {
			progressDialog.dismiss();
			maskCount = 0;
			progressDialog = null;
		}
	}

	@JavascriptInterface
	public void addFlagKeepScreenOn() {
		runOnUiThread(new ScreenFlagTask(this, 0));
	}

	public final synchronized String stashArguments(String json) {
		// Keys are millisecond times, so two stashes in the same millisecond share one key, and
		// the later JSON replaces the earlier.
		String key = String.valueOf(System.currentTimeMillis());
		pendingArgs.put(key, json);
		return key;
	}

	@JavascriptInterface
	public void clearFlagKeepScreenOn() {
		runOnUiThread(new ScreenFlagTask(this, 1));
	}

	public final synchronized void showMask() {
		Log2.debug("d", "showMask:" + maskCount);
		maskCount = maskCount + 1;
		// A new dialog is built only when none is showing, so nested loads reuse it.
		if (progressDialog == null || !progressDialog.isShowing()) {
			String s = localized("\u6B63\u5728\u52A0\u8F7D...", "Loading...");
			ProgressDialog progressdialog = new ProgressDialog(this);
			progressdialog.setMessage(s);
			progressdialog.show();
			progressDialog = progressdialog;
		}
	}

	@JavascriptInterface
	public String getArguments(String key) {
		// Removing the entry makes each key readable once; an unknown or already read key returns
		// null.
		return (String) pendingArgs.remove(key);
	}

	@JavascriptInterface
	public void log(String message) {
		Log2.error("d", null, message);
	}
}
