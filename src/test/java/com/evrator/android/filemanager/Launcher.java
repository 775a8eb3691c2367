/*
 * Boots the app's launcher activity the way a device would, after storage and Wi-Fi are prepared.
 * It then prints the application, the activity and the visible text of the first page.
 */
package com.evrator.android.filemanager;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as a device would, with Robolectric as the host, and prints the first screen's
 * text. Run by the README's start command; not part of the test run.
 */
@RunWith(AppTestRunner.class)
public class Launcher {
    @Test
    public void start() throws Exception {
        Device.storage();
        Device.wifi(true);
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launch intent names the main activity. asSubclass throws ClassCastException if that
        // class is not an Activity.
        Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(main, launch).setup().get();
        WebView webView = activity.findViewById(R.id.webView1);
        String html = Device.page(webView);
        // First drops script and style blocks, where \1 makes the closing tag match the opening
        // one. Then it drops every other tag and &nbsp;, and squeezes the whitespace, so
        // <p>Hi&nbsp;<b>x</b></p> becomes Hi x.
        String text = html.replaceAll("(?s)<(script|style)[^>]*>.*?</\\1>", " ").replaceAll("<[^>]+>", " ")
                .replaceAll("&nbsp;", " ").replaceAll("\\s+", " ").trim();
        System.out.println("Application: " + app.getClass().getName());
        System.out.println("Activity: " + activity.getClass().getName());
        System.out.println("Screen: " + text);
    }
}
