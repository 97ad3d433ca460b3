/*
 * Static helpers over HttpAgentImpl for GET and form-POST requests. fetchByUrl and fetchByList
 * unwrap a JSON envelope, while fetchByUrlWithFlag returns the body exactly as HttpAgentImpl gives
 * it.
 */
package com.qihoo.gamecenter.sdk.login.plugin.wrap;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.http.HttpAgentImpl;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;

import java.util.ArrayList;

import org.json.JSONObject;

public final class ServerAgentWrap {
	public static String fetchByUrl(final Context mContext, final String url) {
		return unwrapResult(url, HttpAgentImpl.getInstance(mContext)
				.download(url));
	}

	public static String fetchByUrlWithFlag(final Context mContext,
			final String url, final int flag) {
		return HttpAgentImpl.getInstance(mContext)
				.getWithFlag(url, flag);
	}

	public static String fetchByList(final Context mContext,
			@SuppressWarnings("rawtypes") ArrayList nvps, final String url) {
		return unwrapResult(url, HttpAgentImpl.getInstance(mContext)
				.postForm(nvps, url));
	}

	/**
	 * For example, {"error_code":0,"content":"x"} gives "x", and a non-zero error_code gives null.
	 * A null or non-JSON body, a missing error_code, or a missing content field makes a call
	 * throw. The exception is swallowed and the raw response is returned.
	 */
	private static String unwrapResult(final String url, final String res) {
		String result = res;
		LogUtil2.debug("LoginModule.", "Login.HttpServerAgentImplWrap",
				"removewrap Entry! url= ", url, " res = ", result);
		try {
			final JSONObject json = new JSONObject(res);
			final int errorCode = json.getInt("error_code");
			if (errorCode == 0) {
				result = json.getString("content");
			} else {
				result = null;
			}
		} catch (Exception e) {
		}
		LogUtil2.debug("LoginModule.", "Login.HttpServerAgentImplWrap", "final res = ", result);
		return result;
	}
}
