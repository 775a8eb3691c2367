/*
 * WebViewClient for WebActivity that drives the loading mask from navigation events and shows the
 * error.htm asset on load or SSL errors. It sends URLs marked override=false to outside apps.
 * shouldOverrideUrlLoading records lastUrl and sets loading, and onPageFinished clears loading;
 * the back-key logic reads lastUrl.
 */
package app.web;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import app.log.Log2;

public final class PageWebClient extends AssetWebViewClient {

	public WebActivity webActivity;
	public String lastUrl;
	public boolean loading;

	public static boolean isAboutBlank(String url) {

		// Case-insensitive prefix test; null gives false.
		return url != null && url.toLowerCase().startsWith("about:blank");
	}

	public final void onLoadResource(WebView webview, String url) {

		Log2.debug("a", "onLoadResource:" + url);
		super.onLoadResource(webview, url);
	}

	public final void onPageCommitVisible(WebView webview, String url) {

		Log2.debug("a", "onPageCommitVisible:" + url);
		super.onPageCommitVisible(webview, url);
	}

	public final void onPageFinished(WebView webview, String url) {

		Log2.debug("a", "onPageFinished:" + url);
		super.onPageFinished(webview, url);
		// about:blank pages never raise the mask, so they never lower it either.
		if (!isAboutBlank(url))
			webActivity.hideMask();		
		loading = false;
	}

	public final void onPageStarted(WebView webview, String url, Bitmap bitmap) {

		Log2.debug("a", "onPageStarted:" + url);
		super.onPageStarted(webview, url, bitmap);
	}

	public final void onReceivedError(WebView webview, int errorCode, String description, String failingUrl) {

		// The template gets only the lan placeholder, and the error page is then drawn with
		// software rendering.
		String html = AppUtils.fillTemplate(AppUtils.readAsset(null, "error.htm"), null, false);
		webview.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
		webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	public final void onReceivedSslError(WebView webview, SslErrorHandler sslerrorhandler, SslError sslerror) {

		// SSL errors show the same error page as load errors.
		String html = AppUtils.fillTemplate(AppUtils.readAsset(null, "error.htm"), null, false);
		webview.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
		webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	public final boolean shouldOverrideUrlLoading(WebView webview, String url) {
			// URLs marked "override=false" are opened outside the app
			if (url.indexOf("override=false") != -1) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent("android.intent.action.VIEW", uri);
				webActivity.startActivity(intent);				
				// Returning true stops the WebView from loading the URL itself.
				return true;
			} else {
				// The mask is raised once per navigation; further overrides before onPageFinished
				// leave the count unchanged.
				if (!loading && !isAboutBlank(url))
					webActivity.showMask();
		
				loading = true;
				lastUrl = url;
			}
		
		// Returning false lets the WebView load the URL.
		return false;
	}

}
