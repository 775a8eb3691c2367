/*
 * A WebView that fills an HTML template by replacing each {{key}} placeholder with its map value,
 * then displays the result; loadTemplate stores the template and map and calls render, which needs
 * both set first.
 */
package com.evrator.android.util.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

import com.evrator.android.util.MainApplication;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import app.log.Log2;

/**
 * 使用本地模板渲染的WebView控件
 * */
public class LocalWebView extends WebView{
	MainApplication app = MainApplication.getInstance();
	static final String TAG = LocalWebView.class.getSimpleName();
	private Map params;
	private String html;
	
	public LocalWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setWebChromeClient(new LocalWebChromeClient(this));
		setupWebViewClient();
		this.setVerticalScrollBarEnabled(false);
		this.setHorizontalScrollBarEnabled(false);
		this.getSettings().setJavaScriptEnabled(true);
	}

	/**
	 * 设置WebViewClient
	 * */
	private void setupWebViewClient() {
		setWebViewClient(new LocalWebViewClient(this));
	}

	/**
	 * 处理变量填充模板，并加载
	 * */
	@SuppressLint("NewApi")
    public void render() {
        String result = this.html;
        this.getSettings().setDefaultTextEncodingName("utf-8");
        // A null params map, as when render runs before loadTemplate, throws here.
        Set set = this.params.keySet();
        Iterator it = set.iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            // Keys and values must be Strings, or the casts throw ClassCastException.
            String value = (String) this.params.get(key);
            // A null value leaves its placeholder in the page unchanged.
            if (value != null) {
                // Example: key "name" with value "Ann" turns "Hi {{name}}" into "Hi Ann".
                result = result.replace("{{" + key + "}}", value);
            }
        }
        Log2.debug(TAG, result);
        loadDataWithBaseURL(null, result, "text/html", "utf-8", null);
        // From API 11 on, rendering uses a software layer.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
        	this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
	}

    public void loadTemplate(String html, Map params) {
		this.html = html;
		this.params = params;
        render();
	}
}
