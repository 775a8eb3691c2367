/*
 * Shows a single web page or inline HTML chosen by the launching intent, with refresh and back
 * actions in the action bar and an error panel that can replace the WebView. onCreate configures
 * the WebView and its listeners, then passes the starting intent to onNewIntent, so the first
 * launch and later intents share one loading path. The listener objects receive this activity and
 * use the package-private showError, showWebView and reload methods to switch panels or repeat the
 * last URL.
 */
package com.evrator.android.util;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

public class WebViewActivity extends ActionBarActivity {
    private ProgressDialog progressDialog;
    private WebView webView;
    private FailLoadingView errorView;
    /**
     * Holds the last URL loaded from an intent. reload repeats it, and loading inline HTML never
     * changes it.
     */
    private String currentUrl;
    boolean finishedLoading = false;

    private void loadUrl(String url) {
        webView.loadUrl(url);
    }

    /**
     * Turning loading on first dismisses any dialog still showing, so at most one progress dialog
     * exists at a time.
     */
    private void setLoading(boolean loading) {
        if (!loading) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } else {
            setLoading(false);
            progressDialog = Utils.showProgressDialog(this, getString(StringRes.loading));
        }
    }

    final void showError() {
        webView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        // Clicks on the error panel go to an ErrorClickListener, which receives this activity.
        errorView.setOnClickListener(new ErrorClickListener(this));
    }

    final void showWebView() {
        webView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
    }

    private void bindWebListeners() {
        webView.setDownloadListener(new WebDownloadListener(this));
        webView.setWebViewClient(new CustomWebViewClient(this));
    }

    final void reload() {
        loadUrl(currentUrl);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.web_view);

        webView = findViewById(IdRes.web_view);
        // JavaScript must be enabled before the first load, which happens in onNewIntent below.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setVerticalScrollBarEnabled(false);
        errorView = findViewById(IdRes.error_view);

        bindWebListeners();
        onNewIntent(getIntent());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Both items get the default id, so clicks reach their attached listeners first instead of
        // the id switch in onOptionsItemSelected.
        MenuItemCompat.setShowAsAction(menu.add(getString(StringRes.refresh)).setIcon
                (DrawableRes.refresh_icon).setOnMenuItemClickListener(new RefreshMenuItemListener
                (this)), 10);
        MenuItemCompat.setShowAsAction(menu.add(getString(StringRes.back)).setIcon
                (DrawableRes.back_icon).setOnMenuItemClickListener(new BackMenuItemListener(this
        )), 10);
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        WebView webView = findViewById(IdRes.web_view);

        if (intent != null && webView != null) {
            webView.getSettings().setDefaultTextEncodingName("utf-8");
            String currentUrl = intent.getStringExtra("load_url");
            String title = intent.getStringExtra("title");
            // The title from the extras is applied even when it is null.
            getSupportActionBar().setTitle(title);
            // A URL equal to the page already shown is not loaded again and falls through to the
            // inline data; for example, sending the same load_url again with no data leaves the
            // page unchanged. An empty URL with data loads that HTML as UTF-8 text/html.
            if (Utils.isNotEmpty(currentUrl) && !currentUrl.equals(webView.getUrl())) {
                this.currentUrl = currentUrl;
                loadUrl(currentUrl);
            } else {
                String data = intent.getStringExtra("data");
                if (Utils.isNotEmpty(data)) {
                    webView.loadData(data, "text/html", "utf-8");
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        // Always returns true, marking every item selection as handled. Only the home item does
        // anything, which is to close the activity.
        return true;
    }
}
