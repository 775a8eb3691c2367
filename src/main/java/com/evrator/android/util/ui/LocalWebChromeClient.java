/*
 * Chrome client that routes page console output to the debug log.
 */
package com.evrator.android.util.ui;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

import app.log.Log2;

/**
 * Logs the console messages of the pages a LocalWebView renders.
 */
public class LocalWebChromeClient extends WebChromeClient {
	private final LocalWebView view;

	public LocalWebChromeClient(LocalWebView view) {
		this.view = view;
	}

	@Override
	public boolean onConsoleMessage(ConsoleMessage message) {
		// Each entry reads the page URL, a colon, the console line number, then the text.
		// Returning true tells WebView the message was handled.
		Log2.debug(LocalWebView.TAG, view.getUrl() + ":" + message.lineNumber() + " " + message.message());
		return true;
	}
}
