/*
 * Wraps a request supplier so that a response carrying errno 4001 triggers CommonUtils.autoLogin
 * and, if that succeeds, exactly one more call to the supplier. The retried response is returned
 * in that case; when login fails or no error is seen, the first response is returned. A null
 * supplier gives null.
 */
package com.qihoo.gamecenter.sdk.social.plugin.util;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.login.plugin.h.ResponseData;

import org.json.JSONObject;

public final class LoginRetryHelper {

	public static ResponseData requestParsedResult(Context cxt, ParsedResultSupplier fetcher) {
		LogUtil2.debug("SocialModule.", "RequestWithLoginLogic", "requestParsedResult entry!");
		ResponseData res = null;
		if (fetcher != null) {
			res = fetcher.get();
			if ((res != null) && (res.json != null) && isLoginError(res.json)) {
				LogUtil2.debug("SocialModule.", "RequestWithLoginLogic", "login error");
				if (CommonUtils.autoLogin(cxt)) {
					LogUtil2.debug("SocialModule.", "RequestWithLoginLogic", "relogin success");
					res = fetcher.get();
				}
			}
		}
		return res;
	}

	public static String requestString(Context context, StringSupplier fetcher) {
		LogUtil2.debug("SocialModule.", "RequestWithLoginLogic", "request Entry!");
		String res = null;
		if (fetcher != null) {
			res = fetcher.get();
			// A body that is not a JSON object throws inside the try; the exception is swallowed
			// and the body is returned unchanged.
			if (!TextUtils.isEmpty(res)) {
				try {
					JSONObject json = new JSONObject(res);
					if (isLoginError(json)) {
						LogUtil2.debug("SocialModule.", "RequestWithLoginLogic", "login error");
						if (CommonUtils.autoLogin(context)) {
							LogUtil2.debug("SocialModule.", "RequestWithLoginLogic", "relogin success");
							res = fetcher.get();
						}
					}
				} catch (Exception exception) {}
			}
		}
		return res;
	}

	private static boolean isLoginError(JSONObject json) {
		try {
			// A missing or non-numeric errno reads as -1, so only an explicit 4001 counts.
			int errno = json.optInt("errno", -1);
			if (4001 == errno)
				return true;
		} catch (Exception exception) {}
		return false;
	}

	public static abstract interface ParsedResultSupplier {
		public abstract ResponseData get();
	}

	public static abstract interface StringSupplier {
		public abstract String get();
	}
}
