package app.web;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import app.log.Log2;

public final class PageWebClient extends AssetWebViewClient {

	public WebActivity activity2;
	public String lastUrl;
	public boolean loading;

	public static boolean isAboutBlank(String url) {

		boolean f = url != null && url.toLowerCase().startsWith("about:blank");

		return f;
	}

	public final void onLoadResource(WebView webview, String s) {

		Log2.debug("a", "onLoadResource:" + s);
		super.onLoadResource(webview, s);
	}

	public final void onPageCommitVisible(WebView webview, String s) {

		Log2.debug("a", "onPageCommitVisible:" + s);
		super.onPageCommitVisible(webview, s);
	}

	public final void onPageFinished(WebView webview, String s) {

		Log2.debug("a", "onPageFinished:" + s);
		super.onPageFinished(webview, s);
		if (!isAboutBlank(s))
			activity2.hideMask();		
		loading = false;
	}

	public final void onPageStarted(WebView webview, String s, Bitmap bitmap) {

		Log2.debug("a", "onPageStarted:" + s);
		super.onPageStarted(webview, s, bitmap);
	}

	public final void onReceivedError(WebView webview, int i, String s, String s1) {

		String s2 = AppUtils.readAsset(null, "error.htm");
		String s3 = AppUtils.fillTemplate(s2, null, false);
		webview.loadDataWithBaseURL(null, s3, "text/html", "utf-8", null);
		webview.setLayerType(1, null);
	}

	public final void onReceivedSslError(WebView webview, SslErrorHandler sslerrorhandler, SslError sslerror) {

		String s = AppUtils.readAsset(null, "error.htm");
		String s1 = AppUtils.fillTemplate(s, null, false);
		webview.loadDataWithBaseURL(null, s1, "text/html", "utf-8", null);
		webview.setLayerType(1, null);
	}

	public final boolean shouldOverrideUrlLoading(WebView webview, String s) {
			// URLs marked "override=false" are opened outside the app
			if (s.indexOf("override=false") != -1) {
				Uri uri = Uri.parse(s);
				Intent intent = new Intent("android.intent.action.VIEW", uri);
				activity2.startActivity(intent);				
				return true;
			} else {
				if (!loading && !isAboutBlank(s))
					activity2.showMask();
		
				loading = true;
				lastUrl = s;
			}
		
		return false;
	}

}
