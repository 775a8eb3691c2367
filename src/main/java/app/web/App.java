package app.web;

import android.app.Application;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.text.format.Formatter;

import app.log.Log2;
import app.receiver.LocaleReceiver;

public abstract class App extends Application {

	public static App instance;

	public LocaleReceiver localeReceiver;

	public App() {
	}

	public final String getWifiIp() {
		try {

			WifiManager wifimanager = (WifiManager) getSystemService("wifi");
			if (!wifimanager.isWifiEnabled()) {
				return "";
			} else {
				WifiInfo wifiinfo = wifimanager.getConnectionInfo();
				int ip = wifiinfo.getIpAddress();
				return Formatter.formatIpAddress(ip);
			}

		} catch (SecurityException securityexception) {
			Log2.error("o0.l", securityexception);
		}

		return null;
	}

	public final String getWifiSsid() {
		WifiManager wifimanager = (WifiManager) getSystemService("wifi");
		WifiInfo wifiinfo = wifimanager.getConnectionInfo();
		if (wifiinfo != null) {
			String s = wifiinfo.getSSID();
			if (s == null)
				return null;
			if (s.startsWith("\""))
				s = s.substring(1);
			if (s.endsWith("\""))
				s = s.substring(0, s.length() - 1);
			return s;
		} else {
			return null;
		}
	}

	public final boolean isWifiConnected() {
		ConnectivityManager connectivitymanager = (ConnectivityManager) getSystemService("connectivity");
		NetworkInfo networkinfo = connectivitymanager.getNetworkInfo(1);
		if (networkinfo == null)
			return false;
		android.net.NetworkInfo.State state = networkinfo.getState();
		if (state == android.net.NetworkInfo.State.CONNECTED)
			return true;

		return false;
	}

	public final void putPref(String s, String s1) {
		SharedPreferences sharedpreferences = prefs;
		android.content.SharedPreferences.Editor editor = sharedpreferences.edit();
		editor.putString(s, s1);
		editor.commit();
	}

	public SharedPreferences prefs;

	public final void onCreate() {
		super.onCreate();

		instance = this;
		// LocaleHelper sets Config.languageIndex from the locale when it is first used
		LocaleHelper.currentLanguage();

		try {

			prefs =  PreferenceManager.getDefaultSharedPreferences(this);
			getApplicationContext().getPackageName();
			Thread.UncaughtExceptionHandler handler = new CrashLogger();
			Thread.setDefaultUncaughtExceptionHandler(handler); 

		} catch (Exception e) {
			Log2.error("o0.l", e);
			System.exit(0);
		}
		
		try {

			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

			IntentFilter intentfilter = new IntentFilter();
			intentfilter.addAction("android.intent.action.LOCALE_CHANGED");
			registerReceiver(localeReceiver, intentfilter);

		} catch (Exception exception) {
		}
	}

	public final void onTerminate() {
		super.onTerminate();
	}
}
