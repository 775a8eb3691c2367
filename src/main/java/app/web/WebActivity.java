package app.web;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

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
		maskCount = 0;
		pendingArgs = new HashMap();
		handler = new Handler();
	}

	@JavascriptInterface
	public void back() {
		finish();
	}

	public boolean handleBack() {
		return false;
	}

	public final void loadPage() {
		runOnUiThread(new StatusUpdateThread(this, 1));
	}

	public final void callJs(String s, String... as) {

		for (int i = 0; i < as.length; i++) {
			String s1 = as[i];
			// Backslashes first, so the escapes added for quotes and line breaks stay intact
			s1 = s1.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
			as[i] = s1;
		}

		String s2 = ObjectFormatter.joinList(Arrays.asList(as), "','");
		if (s2.length() > 0) {
			s2 = PathUtils.join("'", s2, "'");
		}

		String s3 = "javascript:" + s + "(" + s2 + ");";

		ScriptRunnable runnable = new ScriptRunnable(this, s3, 8);
		handler.post(runnable);

	}

	public void loadIntent() {
		onNewIntent(getIntent());		
	}

	public final void setProgress(String s, String s1, boolean flag) {
		String s2;
		if (flag)
			s2 = "true";
		else
			s2 = "false";
		String as[] = new String[3];
		as[0] = s;
		as[1] = s1;
		as[2] = s2;
		callJs("progress", as);
	}

	@JavascriptInterface
	public boolean isApp() {
		return true;
	}

	@JavascriptInterface
	@Override
	public void log(String s) {
		PrintStream printstream = System.out;
		Object obj = s; 

		String s1;
		if (obj instanceof Throwable) {
			Throwable throwable = (Throwable) obj;
			StringWriter stringwriter = new StringWriter();
			PrintWriter printwriter = new PrintWriter(stringwriter);
			throwable.printStackTrace(printwriter);
			s1 = stringwriter.toString();
		} else {
			boolean flag = obj instanceof JSON;
			if (!flag) {
				boolean flag2 = obj instanceof Map;
				if (!flag2) {
					boolean flag4 = obj instanceof byte[];
					if (flag4) {
						// hex dump: offset, 16 hex bytes, then printable characters
						byte abyte0[] = (byte[]) obj;
						long l1 = abyte0.length;
						StringBuilder stringbuilder = new StringBuilder();
						long l2 = 0L;
						while (l2 < l1) {
							String s5 = "%08X";
							Object aobj[] = new Object[1];
							Long long1 = Long.valueOf(l2);
							aobj[0] = long1;
							String s7 = String.format(s5, aobj);
							stringbuilder.append(s7).append("  ");
							for (int i = 0; i < 16; i++) {
								long l3 = l2+i;
								boolean flag5 = l3 < l1;
								if (flag5) {
									String s10 = "%02X";
									Object aobj1[] = new Object[1];
									Byte byte0 = Byte.valueOf(abyte0[(int) l3]);
									aobj1[0] = byte0;
									String s12 = String.format(s10, aobj1);
									stringbuilder.append(s12);
								} else {
									stringbuilder.append("  ");
								}

								if (i != 15)
									stringbuilder.append(" ");
							}

							stringbuilder.append("  ");
							int j = 0;
							while (j < 16) {
								long l4 = l2+j;
								boolean flag8 = l4 >= l1;
								if (flag8)
									break;
								byte byte1 = abyte0[(int) l4];
								if (byte1 >= 32 && byte1 <= 126)
									stringbuilder.append((char) byte1);
								else
									stringbuilder.append(".");

								j++;
							}
							stringbuilder.append("\n");
							l2 += 16;
						}

						s1 = stringbuilder.toString();
					} else {
						String s14 = ObjectFormatter.toDisplayText(s); 

						s1 = s14;
					}
				} else {
					String s16 = JSON.toJSONString(s, true);

					s1 = s16;
				}
			} else {
				String s18 = JSON.toJSONString(s, true);

				s1 = s18;
			}
		}
		if (printstream != null) {
			printstream.println(s1);
		}
	}

	@JavascriptInterface
	public void networkSetting() {
		runOnUiThread(new ActionTask(this, 1));
	}

	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		setContentView(R.layout.activity_webview);
		webView = (WebView) findViewById(R.id.webView1);
		webView.getSettings().setJavaScriptEnabled(true);
		PageWebClient webclient = new PageWebClient();

		webclient.activity = this;
		webclient.loading = false;
		webclient.activity2 = this;
		webClient = (webclient);
		WebView webview = webView;
		WebViewClient webviewclient = webClient;
		webview.setWebViewClient(webviewclient);
		loadIntent();
	}

	public boolean onKeyDown(int i, KeyEvent keyevent) {
		if (i == 4 && keyevent.getAction() == 0) {
			WebView webview = webView;
			boolean flag = webview.canGoBack();
			if (handleBack()) {
				return true;
			}

			if (flag) {
				String s = webClient.lastUrl;
				if (!PageWebClient.isAboutBlank(s)) {
					webView.goBack();
					return true;
				}
			}
		}
		return super.onKeyDown(i, keyevent);
	}

	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		WebView webview = (WebView) findViewById(R.id.webView1);
		if (intent != null && webview != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				if (bundle.containsKey("url"))
					url = (bundle.getString("url"));
			}

			webview.getSettings().setDefaultTextEncodingName("utf-8");

			webView.addJavascriptInterface(this, "jsi");
			loadPage();
		}
	}

	@JavascriptInterface
	public void reload() {
		runOnUiThread(new ActionTask(this, 0));
	}
}
