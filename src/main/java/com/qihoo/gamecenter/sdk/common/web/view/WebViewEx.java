/*
 * A WebView preset with JavaScript and DOM storage turned on, with default clients installed in
 * the constructor.
 */
package com.qihoo.gamecenter.sdk.common.web.view;

import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 插件页面用的 WebView: 开启 JavaScript 与本地存储, 链接在本页内打开
 */
public class WebViewEx extends WebView {

	public WebViewEx(Context context) {
		super(context);
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		setWebViewClient(new DefaultWebViewClient());
		setWebChromeClient(new DefaultChromeClient());
	}

	public static class DefaultWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL here and returning true keeps every link inside this view rather
			// than handing it to another app.
			view.loadUrl(url);
			return true;
		}
	}

	public static class DefaultChromeClient extends WebChromeClient {
	}
}
