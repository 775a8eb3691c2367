/*
 * Activity base that hosts one WebView page and connects it to Java. onCreate sets the layout,
 * enables JavaScript, installs a PageWebClient and calls loadIntent. onNewIntent then takes the
 * optional url extra, exposes this object to page scripts as jsi, and has loadPage run
 * StatusUpdateThread on the UI thread. Java calls into the page with callJs, which builds a
 * javascript: URL and posts it through the handler. Methods marked JavascriptInterface are the
 * ones page scripts can call.
 */
package app.web;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.evrator.android.filemanager.R;

import com.alibaba.fastjson.JSON;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import app.text.PathUtils;
import app.filebrowser.StatusUpdateThread;
import app.js.ScriptRunnable;
import app.util.ObjectFormatter;

public abstract class WebActivity extends BaseActivity {

	public PageWebClient webClient;
	public final Handler handler;
	public WebView webView;

	public String url;
	public String title;

	public WebActivity() {
		// These fields are set here because BaseActivity leaves them to subclasses. The Handler
		// binds to the looper of the thread that constructs the activity.
		maskCount = 0;
		pendingArgs = new HashMap();
		handler = new Handler();
	}

	@JavascriptInterface
	public void back() {
		finish();
	}

	/**
	 * Subclasses return true to consume back before web history is used.
	 */
	public boolean handleBack() {
		return false;
	}

	public final void loadPage() {
		runOnUiThread(new StatusUpdateThread(this, 1));
	}

	public final void callJs(String function, String... args) {

		// Arguments are escaped in place, so the caller's array changes too.
		for (int i = 0; i < args.length; i++) {
			String arg = args[i];
			// Backslashes first, so the escapes added for quotes and line breaks stay intact
			arg = arg.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
			args[i] = arg;
		}

		String argList = ObjectFormatter.joinList(Arrays.asList(args), "','");
		// With no arguments the list stays empty and no quotes are added, which gives function().
		// Otherwise each argument ends up quoted, as in f('a\'b','x').
		if (argList.length() > 0) {
			argList = PathUtils.join("'", argList, "'");
		}

		String script = "javascript:" + function + "(" + argList + ");";

		handler.post(new ScriptRunnable(this, script, 8));

	}

	public void loadIntent() {
		onNewIntent(getIntent());		
	}

	public final void setProgress(String percent, String message, boolean isError) {
		String errorText;
		// The flag is passed as the string "true" or "false", so the page's progress function
		// receives three strings.
		if (isError)
			errorText = "true";
		else
			errorText = "false";
		callJs("progress", percent, message, errorText);
	}

	@JavascriptInterface
	public boolean isApp() {
		return true;
	}

	@JavascriptInterface
	@Override
	public void log(String message) {
		PrintStream printstream = System.out;
		Object obj = message; 

		String text;
		if (obj instanceof Throwable) {
			Throwable throwable = (Throwable) obj;
			StringWriter stringwriter = new StringWriter();
			PrintWriter printwriter = new PrintWriter(stringwriter);
			throwable.printStackTrace(printwriter);
			text = stringwriter.toString();
		} else {
			if (!(obj instanceof JSON)) {
				if (!(obj instanceof Map)) {
					if (obj instanceof byte[]) {
						// hex dump: offset, 16 hex bytes, then printable characters
						byte bytes[] = (byte[]) obj;
						long length = bytes.length;
						StringBuilder stringbuilder = new StringBuilder();
						long offset = 0L;
						while (offset < length) {
							stringbuilder.append(String.format("%08X", offset)).append("  ");
							for (int i = 0; i < 16; i++) {
								long index = offset+i;
								if (index < length) {
									stringbuilder.append(String.format("%02X", bytes[(int) index]));
								} else {
									stringbuilder.append("  ");
								}

								if (i != 15)
									stringbuilder.append(" ");
							}

							stringbuilder.append("  ");
							int j = 0;
							while (j < 16) {
								long index = offset+j;
								if (index >= length)
									break;
								byte value = bytes[(int) index];
								if (value >= 32 && value <= 126)
									stringbuilder.append((char) value);
								else
									stringbuilder.append(".");

								j++;
							}
							stringbuilder.append("\n");
							offset += 16;
						}

						text = stringbuilder.toString();
					} else {
						text = ObjectFormatter.toDisplayText(message);
					}
				} else {
					text = JSON.toJSONString(message, true);
				}
			} else {
				text = JSON.toJSONString(message, true);
			}
		}
		if (printstream != null) {
			printstream.println(text);
		}
	}

	@JavascriptInterface
	public void networkSetting() {
		// Flag 1 makes ActionTask open the wireless settings screen.
		runOnUiThread(new ActionTask(this, 1));
	}

	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		setContentView(R.layout.activity_webview);
		webView = findViewById(R.id.webView1);
		// JavaScript must be on for the jsi bridge and for callJs scripts to run.
		webView.getSettings().setJavaScriptEnabled(true);
		PageWebClient webclient = new PageWebClient();

		// Both fields point at this activity: activity serves asset requests, and webActivity
		// receives the mask and startActivity calls.
		webclient.activity = this;
		webclient.loading = false;
		webclient.webActivity = this;
		webClient = webclient;
		webView.setWebViewClient(webClient);
		// Called last, after webClient exists, because loading navigates the WebView and that
		// client handles the navigation.
		loadIntent();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			boolean canGoBack = webView.canGoBack();
			// handleBack runs before the history check, so a subclass can consume back even when
			// the WebView could go back.
			if (handleBack()) {
				return true;
			}

			if (canGoBack) {
				// Going back is refused when the last overridden URL is about:blank, and the key
				// then reaches the default handler.
				if (!PageWebClient.isAboutBlank(webClient.lastUrl)) {
					webView.goBack();
					return true;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		WebView webview = findViewById(R.id.webView1);
		if (intent != null && webview != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// Without a url extra, the previous url field is kept.
				if (bundle.containsKey("url"))
					url = bundle.getString("url");
			}

			webview.getSettings().setDefaultTextEncodingName("utf-8");

			// Runs on every new intent, registering the same object under jsi again.
			webView.addJavascriptInterface(this, "jsi");
			loadPage();
		}
	}

	@JavascriptInterface
	public void reload() {
		// Flag 0 makes ActionTask call loadPage.
		runOnUiThread(new ActionTask(this, 0));
	}
}
