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

	public final WebResourceResponse openAsset(String s, String s1) {
		WebResourceResponse webresourceresponse = null;
		try {

			AssetManager assetmanager = activity.getAssets();
			InputStream inputstream = assetmanager.open(s);
			WebResourceResponse webresourceresponse1 = new WebResourceResponse(s1, "UTF-8", inputstream);
			webresourceresponse = webresourceresponse1;

		} catch (Exception exception) {
			Log2.error("j", exception); 
		}

		return webresourceresponse;
	}

	// Serves js/css files and asset-host requests for known hosts from the app's assets
	public final WebResourceResponse shouldInterceptRequest(WebView webview, String s) {
		 
		WebResourceResponse webresourceresponse = null;
		int i = s.indexOf("://");
		i = s.indexOf("/", i + 3);
		if (i == -1)
			i = s.length();

		String s1 = s.substring(0, i);
		s1 = s1 + "/";
		int j = s1.length();
		s1 = s1.substring(0, j - 1);
		s1 = ObjectFormatter.substringAfterFirst(s1, "://");

		String as[] = {"haoduobook", "bootcss", "localhost", "www.assets.com"};
		for (i = 0; i < as.length; i++) {
			if (!s1.contains(as[i]))
				continue;

			if (!s.endsWith("js") && !s.endsWith("css")) {

				if (s.contains("www.assets.com")) {

					String fName = ObjectFormatter.substringAfterLast(s, "/");
					String ext = ObjectFormatter.substringAfterLast(fName, ".");
					MimeTypeMap map = MimeTypeMap.getSingleton();
					String mimeType = map.getMimeTypeFromExtension(ext);
					String assetPath = s;
					assetPath = ObjectFormatter.substringBeforeLast(assetPath, "#");
					assetPath = ObjectFormatter.substringBeforeLast(assetPath, "?");
					assetPath = ObjectFormatter.substringAfterFirst(assetPath, "://");
					assetPath = ObjectFormatter.substringAfterFirst(assetPath, "/");
					webresourceresponse = openAsset(assetPath, mimeType);
				}

			} else {
				String fileName = ObjectFormatter.substringAfterLast(s, "/");
				String ext = ObjectFormatter.substringAfterLast(fileName, ".");
				String assetPath = ext + "/" + fileName;
				Log2.debug("j", assetPath);
				MimeTypeMap map = MimeTypeMap.getSingleton();
				String mimeType = map.getMimeTypeFromExtension(ext);
				webresourceresponse = openAsset(assetPath, mimeType);
			}
			break;
		}

		return webresourceresponse;
	}
}
