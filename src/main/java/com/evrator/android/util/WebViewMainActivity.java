/*
 * A full-screen browser for the URL in an intent's load_url extra, which exposes itself to page
 * scripts as the object js. Scripts can call b2 to encrypt text through MainApplication and isApp
 * to detect this container. The back key steps through the page history first and only exits on a
 * second press within five seconds.
 */
package com.evrator.android.util;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

public class WebViewMainActivity extends Activity {
    private WebView webView;
    private String url;
    private static final String TAG = WebViewMainActivity.class.getSimpleName();
    private boolean loaded = false;
    /**
     * Captured when the activity is constructed, so MainApplication.onCreate must already have set
     * the instance.
     */
    private MainApplication app = MainApplication.getInstance();
    private long lastBackPress = 0;

    private void loadUrl(String url) {
        webView.loadUrl(url);
    }

    @JavascriptInterface
    public String b2(String content) {
        return app.encrypt(content);
    }

    @JavascriptInterface
    public boolean isApp() {
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                // lastBackPress starts at 0, so the first press always shows the hint. A second
                // press 3000 ms after the hint finishes the activity, while one after 6000 ms
                // shows the hint again.
                if (System.currentTimeMillis() - lastBackPress > 5000) {
                    Toast.makeText(getApplicationContext(), getString(StringRes.exit_hint), Toast.LENGTH_SHORT).show();
                    lastBackPress = System.currentTimeMillis();
                } else {
                    finish();
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.webView = findViewById(IdRes.web_view);
        if (intent != null && webView != null) {
            webView.getSettings().setDefaultTextEncodingName("utf-8");
            // Registered on every new intent, under the same name, before the page loads, so
            // scripts on the new page can find it.
            this.webView.addJavascriptInterface(this, "js");
            this.url = intent.getStringExtra("load_url");
            loadUrl(this.url);
        }
    }
}
