package app.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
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

	public static boolean allNotEmpty(Object... objs) {
		for (Object obj : objs) {
			if (obj == null)
				return false;
			String s = obj.toString();
			if (s.length() == 0)
				return false;
		}
		return true;
	}

	public static File externalStorageDir() {

		File file = null;
		String s = Environment.getExternalStorageState();
		if ("mounted".equals(s))
			file = Environment.getExternalStorageDirectory();
		else
			file = Environment.getRootDirectory();

		return file;
	}

	// Storage roots derived from the app-specific external files directories
	public static ArrayList androidDataRoots() {
		ArrayList arraylist = new ArrayList();

		try {
			App app = App.instance;
			File[] files = app.getExternalFilesDirs(null);
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					String path = files[i].getAbsolutePath();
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

	public static String readAsset(Context context, String s) {
		IOException ioexception1;
		if (context == null)
			context = App.instance;
		InputStream inputstream = null;
		byte abyte0[] = null;
		InputStream inputstream1 = null;
		try {
			AssetManager assetmanager = context.getAssets();
			inputstream1 = assetmanager.open(s);
			inputstream = inputstream1;
			abyte0 = FileUtils2.toBytes(inputstream1);

		} catch (IOException ioexception) { 
			ioexception1 = ioexception;
			inputstream = inputstream1;
			Log2.error("f", ioexception1);
			 
		} finally {
			ReflectionUtils.closeAll(inputstream);
		}
		if (abyte0 == null) {
			return "";
		} else {
			return ObjectFormatter.decodeBytes(abyte0, "utf-8");
		}

	}

	public static void launchForResult(Activity activity, Class class1, Bundle bundle, int i) {
		Intent intent = new Intent();
		intent.setClass(activity, class1);
		intent.putExtras(bundle);
		intent.addCategory("android.intent.category.DEFAULT");
		activity.startActivityForResult(intent, i);
	}


	public static void showMessage(Activity activity, String s, ExitAction exitAction) {
		String s1;
		String[] array = new String[]{"提示", "Message"};
		s1 = ObjectFormatter.isAnyEmpty(new String[] { null }) ? array[Config.languageIndex] : null;
		MessageDialog messagedialog = new MessageDialog(activity, s, s1, exitAction);
		activity.runOnUiThread(messagedialog);
	}

	public static String fillTemplate(String s, Map hashmap, boolean flag) {
		if (hashmap == null) {
			hashmap = new HashMap();
		}
		if (!hashmap.containsKey("lan")) {
			String s1 = LocaleHelper.currentLanguage();
			hashmap.put("lan", s1);
		}
		for (Iterator iterator = hashmap.keySet().iterator(); iterator.hasNext();) {
			Object obj = iterator.next();
			String s2 = (String) obj;
			String s3 = (String) hashmap.get(s2);
			if (s3 == null) {
				s3 = "";
			}
			if (flag) {
				s3 = s3.replace("'", "\\'");
			}
			String s4 = (new StringBuilder("{{")).append(s2).append("}}").toString();
			s = s.replace(s4, s3);
		}

		return s;
	}
}
