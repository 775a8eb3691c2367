/*
 * Asset-serving web view client bound to the activity that owns the LocalWebView.
 */
package com.evrator.android.util.ui;

import android.app.Activity;

import app.web.AssetWebViewClient;

/**
 * Serves the script and style that the templates of a LocalWebView load from
 * http://localhost/js/ and http://localhost/css/ out of the app's assets.
 */
public class LocalWebViewClient extends AssetWebViewClient {

	public LocalWebViewClient(LocalWebView view) {
		// The activity field stays unset when the view's context is not an Activity itself, for
		// example a ContextWrapper.
		if (view.getContext() instanceof Activity) {
			activity = (Activity) view.getContext();
		}
	}
}
