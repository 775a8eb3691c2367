/*
 * Static helpers shared by the web activities: argument checks, storage root lookup, asset
 * reading, activity launching, message dialogs and {{key}} template filling. Several of them read
 * App.instance, so they only work after App.onCreate has run.
 */
package app.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.config.Config;
import app.font.MessageDialog;
import app.log.Log2;
import app.util.FileUtils2;
import app.util.ObjectFormatter;
import app.util.ReflectionUtils;

public abstract class AppUtils {
	public static final long MEGABYTE = 1024L * 1024L;
	public static final long GIGABYTE = MEGABYTE * 1024L;
	public static final int defaultFlag = 0;

	/**
	 * A null, or an object whose toString is empty, fails the check; with no arguments at all the
	 * result is true.
	 */
	public static boolean allNotEmpty(Object... objs) {
		for (Object obj : objs) {
			if (obj == null)
				return false;
			if (obj.toString().length() == 0)
				return false;
		}
		return true;
	}

	public static File externalStorageDir() {

		File file = null;
		// When external storage is not mounted, the system root directory is returned instead.
		if ("mounted".equals(Environment.getExternalStorageState()))
			file = Environment.getExternalStorageDirectory();
		else
			file = Environment.getRootDirectory();

		return file;
	}

	// Storage roots derived from the app-specific external files directories
	public static ArrayList androidDataRoots() {
		ArrayList arraylist = new ArrayList();

		try {
			File[] files = App.instance.getExternalFilesDirs(null);
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					String path = files[i].getAbsolutePath();
					// For example /storage/emulated/0/Android/data/pkg/files yields
					// /storage/emulated/0, and entries without that segment are skipped. An
					// exception from any entry is logged, and the roots gathered so far are
					// returned.
					int index = path.indexOf("/Android/data/");
					if (index != -1) {
						arraylist.add(path.substring(0, index));
					}
				}
			}
		} catch (Exception ex) {

			Log2.error("f", ex);
		}
		return arraylist;
	}

	public static String readAsset(Context context, String fileName) {
		// A null context falls back to the application. An open or read failure is logged and
		// yields an empty string rather than null.
		if (context == null)
			context = App.instance;
		InputStream inputstream = null;
		byte bytes[] = null;
		try {
			inputstream = context.getAssets().open(fileName);
			bytes = FileUtils2.toBytes(inputstream);

		} catch (IOException ioexception) { 
			Log2.error("f", ioexception);
			 
		} finally {
			ReflectionUtils.closeAll(inputstream);
		}
		if (bytes == null) {
			return "";
		} else {
			return ObjectFormatter.decodeBytes(bytes, "utf-8");
		}

	}

	public static void launchForResult(Activity activity, Class activityClass, Bundle bundle, int requestCode) {
		Intent intent = new Intent();
		intent.setClass(activity, activityClass);
		intent.putExtras(bundle);
		intent.addCategory("android.intent.category.DEFAULT");
		activity.startActivityForResult(intent, requestCode);
	}


	public static void showMessage(Activity activity, String message, ExitAction exitAction) {
		String[] array = new String[]{"提示", "Message"};
		String title = ObjectFormatter.isAnyEmpty(new String[] { null }) ? array[Config.languageIndex] : null;
		activity.runOnUiThread(new MessageDialog(activity, message, title, exitAction));
	}

	public static String fillTemplate(String template, Map values, boolean escapeQuotes) {
		if (values == null) {
			values = new HashMap();
		}
		// The caller's map itself gains a "lan" entry when it lacks one, so a reused map keeps it.
		// Every value must be a String, or the cast throws.
		if (!values.containsKey("lan")) {
			values.put("lan", LocaleHelper.currentLanguage());
		}
		for (Iterator iterator = values.keySet().iterator(); iterator.hasNext();) {
			String key = (String) iterator.next();
			String value = (String) values.get(key);
			if (value == null) {
				value = "";
			}
			if (escapeQuotes) {
				// With escapeQuotes, {"name": "O'Neil"} turns "Hi {{name}}" into Hi O\'Neil, ready
				// for a single-quoted script string. A null value replaces its placeholder with an
				// empty string.
				value = value.replace("'", "\\'");
			}
			String placeholder = "{{" + key + "}}";
			template = template.replace(placeholder, value);
		}

		return template;
	}
}
