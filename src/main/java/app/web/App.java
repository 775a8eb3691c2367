/*
 * Application subclass that publishes itself as App.instance, prepares locale, preferences and a
 * crash logger at startup, and offers Wi-Fi status helpers. onCreate must set instance before
 * anything reads it, because LocaleHelper copies App.instance when its class first loads. putPref
 * depends on prefs, which only onCreate assigns, so it can only be used after startup.
 */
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

	/**
	 * Returns "" when Wi-Fi is off, null when a SecurityException is caught and logged, and
	 * otherwise the dotted address. Formatter reads the int in little-endian order, so 0x0100A8C0
	 * becomes 192.168.0.1.
	 */
	public final String getWifiIp() {
		try {

			WifiManager wifimanager = (WifiManager) getSystemService("wifi");
			if (!wifimanager.isWifiEnabled()) {
				return "";
			} else {
				WifiInfo wifiinfo = wifimanager.getConnectionInfo();
				return Formatter.formatIpAddress(wifiinfo.getIpAddress());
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
			String ssid = wifiinfo.getSSID();
			if (ssid == null)
				return null;
			// The platform may report an SSID wrapped in double quotes, so "\"Home\"" becomes
			// Home; an unquoted name passes through unchanged.
			if (ssid.startsWith("\""))
				ssid = ssid.substring(1);
			if (ssid.endsWith("\""))
				ssid = ssid.substring(0, ssid.length() - 1);
			return ssid;
		} else {
			return null;
		}
	}

	public final boolean isWifiConnected() {
		ConnectivityManager connectivitymanager = (ConnectivityManager) getSystemService("connectivity");
		NetworkInfo networkinfo = connectivitymanager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (networkinfo == null)
			return false;
		// Only the CONNECTED state counts; CONNECTING or SUSPENDED returns false, as does a device
		// that reports no Wi-Fi network info.
		if (networkinfo.getState() == NetworkInfo.State.CONNECTED)
			return true;

		return false;
	}

	public final void putPref(String key, String value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		// commit writes synchronously before returning.
		editor.commit();
	}

	public SharedPreferences prefs;

	public final void onCreate() {
		super.onCreate();

		// Assigned before LocaleHelper is touched, because LocaleHelper's static app field copies
		// App.instance once, at class initialisation.
		instance = this;
		// LocaleHelper sets Config.languageIndex from the locale when it is first used
		LocaleHelper.currentLanguage();

		try {

			prefs =  PreferenceManager.getDefaultSharedPreferences(this);
			getApplicationContext().getPackageName();
			Thread.setDefaultUncaughtExceptionHandler(new CrashLogger());

		} catch (Exception e) {
			// Any failure in this block ends the process, since later code relies on prefs and the
			// crash handler.
			Log2.error("o0.l", e);
			System.exit(0);
		}
		
		try {

			// A builder with nothing enabled yields a VM policy that detects nothing. Errors in
			// this block are swallowed, so startup continues even if receiver registration fails.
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
