/*
 * WebViewClient that answers some requests from the APK assets instead of the network.
 * shouldInterceptRequest takes the host from the URL and checks it against a fixed list. For
 * matching hosts it maps the URL to an asset path, which openAsset wraps in a response. The
 * activity field must be set before any request arrives. A null response lets the WebView load the
 * URL itself.
 */
package app.web;

import android.app.Activity;
import android.content.res.AssetManager;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.InputStream;

import app.log.Log2;
import app.util.ObjectFormatter;

public abstract class AssetWebViewClient extends WebViewClient {

	public Activity activity;

	public AssetWebViewClient() {
	}

	/**
	 * Returns null, after logging, when the asset cannot be opened, so the request falls back to
	 * normal loading. The open stream is handed to the response for the WebView to read.
	 */
	public final WebResourceResponse openAsset(String path, String mimeType) {
		WebResourceResponse webresourceresponse = null;
		try {

			AssetManager assetmanager = activity.getAssets();
			InputStream inputstream = assetmanager.open(path);
			webresourceresponse = new WebResourceResponse(mimeType, "UTF-8", inputstream);

		} catch (Exception exception) {
			Log2.error("j", exception); 
		}

		return webresourceresponse;
	}

	// Serves js/css files and asset-host requests for known hosts from the app's assets
	public final WebResourceResponse shouldInterceptRequest(WebView webview, String url) {
		 
		WebResourceResponse webresourceresponse = null;
		// The first slash after "://" ends the host, so a localhost URL with the path /lib/app.js
		// gives the host localhost. When there is no such slash, the whole URL is used.
		int i = url.indexOf("://");
		i = url.indexOf("/", i + 3);
		if (i == -1)
			i = url.length();

		String host = url.substring(0, i);
		host = host + "/";
		host = host.substring(0, host.length() - 1);
		host = ObjectFormatter.substringAfterFirst(host, "://");

		String hosts[] = {"haoduobook", "bootcss", "localhost", "www.assets.com"};
		for (i = 0; i < hosts.length; i++) {
			// Hosts match by substring, and the loop stops at the first match whether or not an
			// asset was found.
			if (!host.contains(hosts[i]))
				continue;

			// Names ending in js or css are read from a folder named after the extension, so
			// app.js comes from js/app.js. A URL whose query string follows .js does not end in js
			// and so takes the other branch.
			if (!url.endsWith("js") && !url.endsWith("css")) {

				if (url.contains("www.assets.com")) {

					String fName = ObjectFormatter.substringAfterLast(url, "/");
					String ext = ObjectFormatter.substringAfterLast(fName, ".");
					String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
					// Only the asset host entry is served here: a path img/a.png?v=2#top after
					// that host loses its fragment and query and is read as img/a.png.
					String assetPath = url;
					assetPath = ObjectFormatter.substringBeforeLast(assetPath, "#");
					assetPath = ObjectFormatter.substringBeforeLast(assetPath, "?");
					assetPath = ObjectFormatter.substringAfterFirst(assetPath, "://");
					assetPath = ObjectFormatter.substringAfterFirst(assetPath, "/");
					webresourceresponse = openAsset(assetPath, mimeType);
				}

			} else {
				String fileName = ObjectFormatter.substringAfterLast(url, "/");
				String ext = ObjectFormatter.substringAfterLast(fileName, ".");
				String assetPath = ext + "/" + fileName;
				Log2.debug("j", assetPath);
				String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
				webresourceresponse = openAsset(assetPath, mimeType);
			}
			break;
		}

		return webresourceresponse;
	}
}
