/*
 * A process-wide application object that other classes reach through getInstance once onCreate has
 * run. It loads a native library when the class loads, derives the server address through native
 * code using the key passed to its constructor, prepares preferences and usage statistics, and
 * installs a crash handler; any failure during that setup ends the process. Its helpers cover
 * reversible string encoding, preference access, device and network identifiers, the app's storage
 * folder, reflective ad loading and opening an app page on the server.
 */
package com.evrator.android.util;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.baidu.mobstat.SendStrategyEnum;
import com.baidu.mobstat.StatService;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import app.log.Log2;

public class MainApplication extends Application {
    static final String LOG_TAG = MainApplication.class.getName();
    /**
     * Null until onCreate runs, so getPref and putPref cannot be used before then.
     */
    private SharedPreferences preferences = null;
    String appKey = null;
    private String serverUrl = null;
    private String key = null;
    private String packageName;
    private static MainApplication instance = null;
    private StatSession statSession;
    private ContentValues values = new ContentValues();

    static {
        // Runs when the class loads, so it happens before any native method below can be called.
        System.loadLibrary("jni");
    }

    public MainApplication(String key) {
        this.key = key;
    }

    /**
     * Reads the int as little-endian, lowest byte first; for example, 0x0101A8C0 yields
     * 192.168.1.1. Masking each shifted value keeps the sign of the top byte out of the result.
     */
    private String intToIp(int i) {
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + (i >> 24 & 0xFF);
    }

    private void setupExceptionHandler() {
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
    }

    public static MainApplication getInstance() { return instance; }

    public static native String c(String paramString);

    public native String a(String paramString1, String paramString2);

    public native String b(String paramString1, String paramString2);

    public static String decrypt(String text) { return c(text); }

    /**
     * Pairs the text with the key given to the constructor. WebViewMainActivity.b2 exposes this
     * method to page scripts.
     */
    public String encrypt(String text) { return b(text, key); }

    public void openAppPage(Activity activity, String app) {
        // Builds the address from serverUrl, which is set in onCreate, plus the app name, the
        // package name and the version name, then opens it through Utils.
        Utils.openUrl(activity, serverUrl + "/app!app.action?app=" + app + "&from=app&client=" + getPackageName() + "&ver=" + getPackageVersionName());
    }

    public void showAd(Handler handler, Activity activity, int parentId) {
        try {
            // The class is looked up by name, so the app runs without it. A missing class or a
            // failed call is only logged, and no ad is shown.
            Class adCoreClass = Class.forName("com.evrator.android.ads.AdCore");
            Method coreGet = adCoreClass.getMethod("getInstance");
            if (coreGet != null) {
                // getInstance is static, so invoke receives a null target. The returned object
                // must implement AdLoader or the cast throws.
                AdLoader adCore = (AdLoader) coreGet.invoke(null);
                adCore.showAd(handler, activity, parentId);
            }
        } catch (Exception e) {
            Log2.error(LOG_TAG, e);
        }
    }

    public String encode(String s) {
        String ret = null;
        try {
            // Each UTF-8 byte is XORed with 0x66, then the bytes are Base64-encoded URL-safe
            // without line breaks. For example, "A" (0x41) becomes 0x27, which encodes to "Jw==".
            // decode reverses both steps, since XOR with the same mask undoes itself.
            byte[] bytes = s.getBytes("utf-8");
            for (int i = 0; i < bytes.length; ++i) {
                bytes[i] ^= 0x66;
            }
            ret = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public String getAppSuffix() {
        // Drops the "com.evrator.android" prefix and the dot after it, so
        // "com.evrator.android.foo" gives "foo". A package name no longer than the prefix makes
        // substring throw.
        return getPackageName().substring("com.evrator.android".length() + 1);
    }

    public String getPref(String key, String def) {
        return preferences.getString(key, def);
    }

    public String getWifiIp() {
        WifiManager wm = (WifiManager) getSystemService(WIFI_SERVICE);
        if (!wm.isWifiEnabled()) {
            return "";
        }
        return intToIp(wm.getConnectionInfo().getIpAddress());
    }

    public void putPref(String key, String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public String getWifiSsid() {
        String ssid = null;
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null && wifiInfo.getSSID() != null) {
            ssid = wifiInfo.getSSID();
            // Each quote is stripped separately, so "\"home\"" becomes home. The result is null
            // when no SSID is reported.
            if (ssid.startsWith("\"")) {
                ssid = ssid.substring(1);
            }
            if (ssid.endsWith("\"")) {
                ssid = ssid.substring(0, ssid.length() - 1);
            }
        }
        return ssid;
    }

    public String decode(String s) {
        String ret = null;
        // Base64.decode throws IllegalArgumentException on malformed input, and this method does
        // not catch it.
        byte[] bytes = Base64.decode(s, Base64.URL_SAFE | Base64.NO_WRAP);
        for (int i = 0; i < bytes.length; ++i) {
            bytes[i] ^= 0x66;
        }
        try {
            ret = new String(bytes, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
                 en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                     enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    // Returns the first non-loopback IPv4 address in interface enumeration order.
                    // The result is null when no such address exists or the interfaces cannot be
                    // listed.
                    if (!inetAddress.isLoopbackAddress() &&
                            inetAddress instanceof Inet4Address)
                        return inetAddress.getHostAddress();
                }
            }
        } catch (SocketException e) {
            Log2.error(LOG_TAG, e);
        }
        return null;
    }

    public File getAppDir() {
        // Uses the same folder name under external storage when it is present, otherwise under the
        // internal files directory. The result of mkdirs is ignored, so the returned directory may
        // not exist.
        String appDir = "com.evrator.android/" + getPackageSuffix();
        File ret;
        if (Utils.hasExternalStorage()) {
            ret = new File(Environment.getExternalStorageDirectory(), appDir);
        } else {
            ret = new File(getFilesDir(), appDir);
        }
        ret.mkdirs();
        return ret;
    }

    public String getPackageVersionName() {
        String ver;
        try {
            ver = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log2.error(LOG_TAG, e);
            // "0" stands in for the version name when the package lookup fails.
            ver = "0";
        }
        return ver;
    }

    public String getPhoneNumber() {

        // Falls back in order: the line number, then the device id, then the local IPv4 address,
        // and finally a fixed literal. Exceptions from the telephony calls are swallowed, so the
        // next source is tried. Commas in the result become underscores.
        String ret = "";
        try {
            TelephonyManager tm = (TelephonyManager) getSystemService(
                    TELEPHONY_SERVICE);
            if (tm != null) {
                ret = tm.getLine1Number();
                if (Utils.isEmpty(ret)) {
                    ret = tm.getDeviceId();
                }
            }
        } catch (Exception e) {
        }
        if (Utils.isEmpty(ret)) {
            ret = getLocalIpAddress();
        }
        if (Utils.isEmpty(ret)) {
            ret = "10086";
        }

        return ret.replace(',', '_');
    }

    public String getPackageSuffix() {
        return getPackageName().substring("com.evrator.android".length() + 1);
    }

    public void endStatSession() {
        // Clearing the reference after stopping means repeated calls do nothing.
        if (statSession != null) {
            statSession.stop();
            statSession = null;
        }
    }

    public boolean isWifiConnected() {
        NetworkInfo info = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(
                ConnectivityManager.TYPE_WIFI);
        return info != null && info.getState() == NetworkInfo.State.CONNECTED;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that getInstance works for code called during the rest of the setup.
        instance = this;
        try {
            // Derived at runtime by native code using the constructor's key. openAppPage builds
            // its addresses from this value.
            serverUrl = b("4GKplOkV/AxKUn+JE+rb6WrKeqhY9K51yH2q91xzIrM=", key);
            preferences = PreferenceManager.getDefaultSharedPreferences(this);
            packageName = getApplicationContext().getPackageName();
            StatService.setAppKey("YOUR_BAIDU_APP_KEY");
            StatService.b(getAppSuffix());
            StatService.a(10);
            // 百度开始统计
            StatService.setSendLogStrategy(this, SendStrategyEnum.APP_START, 0);
            // 异常
            setupExceptionHandler();
        } catch (Exception e) {
            // Any failure during setup is logged and then ends the process, so the app never keeps
            // running half-initialised.
            Log2.error(LOG_TAG, e);
            System.exit(0);
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        endStatSession();
    }
}
