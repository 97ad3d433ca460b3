/*
 * Installs cookies for a host into the WebView cookie store. Each non-empty cookie string gets a
 * root path and a fixed domain attribute, and CookieSyncManager.sync flushes the store afterwards.
 */
package com.qihoo.gamecenter.sdk.social.plugin.util;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.qihoo.gamecenter.sdk.common.util.LogUtil2;

public final class WebViewHelper {
	public static boolean setCookies(Context context, String host, String[] cookies) {
		LogUtil2.debug("SocialModule.", "WebViewHelper", "set cookie url: " + host
				+ "   cookie count: " + (cookies == null ? 0 : cookies.length));
		boolean ret = true;
		// Returns false only for an empty host or a null or empty array; otherwise it returns
		// true, even if every entry was blank and nothing was set.
		if (TextUtils.isEmpty(host) || (cookies == null)	|| (cookies.length <= 0)) {
			SocialLog.info("WebViewHelper", "The url or cookie is undefined");
			ret = false;
		} else {
			CookieSyncManager cSyncMgr = CookieSyncManager.createInstance(context);
			CookieManager cMgr = CookieManager.getInstance();
			cMgr.setAcceptCookie(true);
			for (String str : cookies) {
				if (!TextUtils.isEmpty(str)) {
					cMgr.setCookie(host, str + "; path=/; domain=.app.example");
				}
			}
			cSyncMgr.sync();
			LogUtil2.debug("SocialModule.", "WebViewHelper", "Attached Cookie:　" + (cMgr.getCookie(host) != null));
		}
		return ret;
	}
}
