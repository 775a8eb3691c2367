/*
 * Static helpers that set up the emulated device before an activity starts and read back what its
 * WebView received. storage and wifi change shadow state, so tests call them before building an
 * activity. page and js first drain the main looper, so work the activity posted has reached the
 * WebView before it is read.
 */
package com.evrator.android.filemanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;

import java.io.File;
import java.net.InetAddress;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The host's part of a device under Robolectric: mounted storage, granted permissions and Wi-Fi.
 */
public final class Device {
    /**
     * Granted by storage, and denied by tests that check the refusal path.
     */
    public static final String[] STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    private Device() {
    }

    /** Mounted external storage, all-files access, and the storage permissions granted. */
    public static File storage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.addExternalDir("sdcard");
        File sdcard = RuntimeEnvironment.getTempDirectory().create("sdcard").toFile();
        // Environment now reports this folder as the external storage, mounted, so the app's
        // storage checks pass.
        ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Maps the app's uid back to its package name, which lookups by uid need.
        shadowOf(app.getPackageManager()).setPackagesForUid(app.getApplicationInfo().uid, app.getPackageName());
        shadowOf(app).grantPermissions("android.permission.MANAGE_EXTERNAL_STORAGE");
        shadowOf(app).grantPermissions(STORAGE);
        return sdcard;
    }

    /** Wi-Fi connected (or not) with this machine's loopback address. */
    public static void wifi(boolean connected) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(connected);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // With loopback as the Wi-Fi address, the address the app reports is one that a test
        // client can connect to.
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        // Quoted, as Android reports SSIDs.
        shadowOf(info).setSSID("\"test-wifi\"");
        shadowOf(wifi).setConnectionInfo(info);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both the detailed and the coarse state follow connected, so code that asks either way
        // sees the same answer.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    /** Runs what was posted to the main thread. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last javascript: call Java made on the page. */
    public static String js(WebView webView) {
        idle();
        return shadowOf(webView).getLastLoadedUrl();
    }

    /** A port nothing listens on now. */
    public static int freePort() throws Exception {
        // Port 0 lets the system pick an unused port. The socket is closed on return so the caller
        // can bind that port.
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** The HTML the WebView was last given. */
    public static String page(WebView webView) {
        idle();
        return shadowOf(webView).getLastLoadDataWithBaseURL().data;
    }
}
