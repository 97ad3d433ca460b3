/*
 * Loads a URL into a WebView after logging both arguments; it does nothing for a null view or an
 * empty URL, and it discards any exception the two loads throw.
 */
package com.qihoo.gamecenter.sdk.common.web;

import android.text.TextUtils;
import android.webkit.WebView;

import com.qihoo.gamecenter.sdk.common.util.LogUtil2;

/**
 * 加载 WebView 的工具类。
 */
public final class WebViewUtil {
	/**
	 * 加载 WebView。
	 * @param webView WebView 实例
	 * @param url 要展现的 URL
	 */
	public static void loadUrl(WebView webView, String url) {
		LogUtil2.debug("CommonModule.", "WebViewUtil", "webView=", webView == null ? "null" : webView.toString());
		LogUtil2.debug("CommonModule.", "WebViewUtil", "loadUrl=", url);

		if (webView == null || TextUtils.isEmpty(url)) {
			return;
		}

		try {
			// 先清空页面中的 searchBoxJavaBridge_ 对象，再加载目标地址
			webView.loadUrl("javascript:searchBoxJavaBridge_=\"\";void(0)");
			webView.loadUrl(url);
		} catch (Exception e) {
			// 忽略加载异常
		}
	}
}
