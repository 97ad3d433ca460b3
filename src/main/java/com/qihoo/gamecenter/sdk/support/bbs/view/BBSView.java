/*
 * A full-size WebViewEx that loads a forum page after copying the current user's cookies into the
 * CookieManager for that URL. When the page asks for a file, the view stores a single-Uri wrapper
 * in uploadMsg and starts a system chooser with the request code set by
 * setFileChooserActivityCode. The host activity hands the picked Uri back through getUploadMsg.
 * pauseView, resumeView and destroyView pass the host's lifecycle on to the web view.
 */
package com.qihoo.gamecenter.sdk.support.bbs.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.web.WebViewUtil;
import com.qihoo.gamecenter.sdk.common.web.view.WebViewEx;
import com.qihoo.gamecenter.sdk.support.config.SupportConfig;

/**
 * 应用内论坛: 带登录 cookie 打开 page_url (没有时为用户配置中的论坛地址); 页面选择文件时
 * 启动文件选择, 结果经 getUploadMsg 交回页面
 */
public final class BBSView extends FrameLayout {
	private final Activity activity;
	private final WebViewEx webView;
	/**
	 * Request code for the chooser; stays 0 unless setFileChooserActivityCode is called before the
	 * page asks for a file.
	 */
	private int fileChooserCode;
	/**
	 * Holds only the latest file request; a new request replaces any earlier wrapper.
	 */
	private ValueCallback uploadMsg;

	public BBSView(Activity activity, Intent intent) {
		super(activity);
		this.activity = activity;
		webView = new WebViewEx(activity);
		webView.setWebChromeClient(new WebViewEx.DefaultChromeClient() {
			@Override
			public boolean onShowFileChooser(WebView view, final ValueCallback<Uri[]> callback, FileChooserParams params) {
				uploadMsg = new ValueCallback<Uri>() {
					@Override
					public void onReceiveValue(Uri uri) {
						// Wraps the single Uri into the array form the page's callback takes; a
						// null Uri is passed on as null, not as an empty array.
						callback.onReceiveValue(uri == null ? null : new Uri[] {uri});
					}
				};
				Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
				pick.addCategory(Intent.CATEGORY_OPENABLE);
				pick.setType("*/*");
				BBSView.this.activity.startActivityForResult(Intent.createChooser(pick, "选择文件"), fileChooserCode);
				// Returning true tells the WebView that this client handles the request and will
				// call the callback.
				return true;
			}
		});
		addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		String url = intent.getStringExtra("page_url");
		if (TextUtils.isEmpty(url)) {
			url = SupportConfig.getBbsUrl(activity);
		}
		String[] cookies = CurrentUser.getCookies();
		CookieManager cookieManager = CookieManager.getInstance();
		// Cookies are set for url before loadUrl so the first request already carries them.
		cookieManager.setAcceptCookie(true);
		// A null cookie array skips the loop.
		for (int i = 0; cookies != null && i < cookies.length; i++) {
			cookieManager.setCookie(url, cookies[i].trim());
		}
		WebViewUtil.loadUrl(webView, url);
	}

	public void setFileChooserActivityCode(int requestCode) {
		fileChooserCode = requestCode;
	}

	public ValueCallback getUploadMsg() {
		return uploadMsg;
	}

	public void setUploadMsg(ValueCallback callback) {
		uploadMsg = callback;
	}

	/** 网页能后退时后退 */
	public boolean handleBackPressed() {
		// Returns false when there is no page history, so the host can handle the back key itself.
		if (webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return false;
	}

	public void pauseView() {
		webView.onPause();
	}

	public void resumeView() {
		webView.onResume();
	}

	public void destroyView() {
		// Detached from this layout before destroy so the destroyed view is no longer part of the
		// hierarchy.
		removeView(webView);
		webView.destroy();
	}
}
