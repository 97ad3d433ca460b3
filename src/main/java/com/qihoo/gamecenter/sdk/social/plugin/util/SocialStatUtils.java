/*
 * Reports failed API calls to a statistics endpoint. ApiErrorStatTask, a Runnable, gathers the SDK
 * version, app key, hashed device id and a timestamp. It reduces the failing URL to an API name
 * with extractApiFromUrl and sends the report with the error content attached. For passport URLs,
 * extractApiFromUrl pulls the method name out of an encrypted query parameter using getQueryParam
 * and the passport secret key.
 */
package com.qihoo.gamecenter.sdk.social.plugin.util;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.passport.PassportUrl;
import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.common.util.EncryptUtil;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.common.util.Md5Util;
import com.qihoo.gamecenter.sdk.login.plugin.wrap.ServerAgentWrap;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.NameValuePair;

public final class SocialStatUtils {

	/**
	 * Scans "&"-separated pairs and returns the value of the first pair whose name matches, or ""
	 * if none does. A value containing "=" is cut at its first "=", and a pair without "=" is
	 * skipped.
	 */
	private static String getQueryParam(String queryStr, String key) {
		String res = "";
		String[] params = queryStr.split("&");
		for (String tParam : params) {
			if (!TextUtils.isEmpty(tParam)) {
				String[] flds = tParam.split("=");
				if ((flds != null) && (flds.length >= 2)) {
					if (flds[0].equals(key)) {
						res = flds[1];
						break;
					}
				}
			}
		}
		return res;
	}

	static final class NameValuePairImpl implements NameValuePair {
		private String name;
		private String value;

		NameValuePairImpl(String name, String value) {
			this.name = name;
			this.value = value;
		}

		@Override
		public final String getName() {
			return this.name;
		}

		@Override
		public final String getValue() {
			return this.value;
		}
	}
	
	/**
	 * The result is always URL-encoded. With flag set, an empty URL maps to a fixed label.
	 */
	public static String extractApiFromUrl(String url, boolean flag) {
		String res = url;
		LogUtil2.debug("SocialModule.", "Plugin.SocialStatUtils", "extractApiFromUrl Entry! url = ", url);
		if (TextUtils.isEmpty(url) && flag) {
			res = "zhushouservicelogin";
		} else {
			if (url.startsWith("https://sso.app.example/api.php?")) {
				// query string after the 32-character passport prefix
				String params = url.substring(32);
				String parad = "";
				if (!TextUtils.isEmpty(params)) {
					// The parad value is URL-decoded and decrypted with PassportUrl's secret key,
					// and the decrypted text is itself parsed as a query string to find its
					// method. If any step yields empty, res stays the original URL.
					parad = getQueryParam(params, "parad");
					if (!TextUtils.isEmpty(parad)) {
						String decoded = EncryptUtil.urlDecode(parad);
						String jsonStr = EncryptUtil.decrypt(decoded, PassportUrl.getSecretKey());
						parad = getQueryParam(jsonStr, "method");
					}
				}
				if (!TextUtils.isEmpty(parad)) {
					res = "http://login.app.example/intf.php?method=" + parad;
					if (flag) {
						res = res + "&type=" + "zhushouservicelogin";
					}
				}
			} else {
				// Other URLs lose their query string: "a/b?c=1" becomes "a/b", which is encoded to
				// "a%2Fb". A "?" at index 0, or no "?" at all, keeps the URL whole.
				int i = url.indexOf("?");
				if (i > 0) {
					res = url.substring(0, i);
				}
			}
		}
		LogUtil2.debug("SocialModule.", "Plugin.SocialStatUtils", "extract res = ", res);
		try {
			res = URLEncoder.encode(res, "UTF-8");
		} catch (Exception exception) {
		}
		return res;
	}

	static final class ApiErrorStatTask implements Runnable {
	    final Context context;
	    final String url;
	    final boolean flag;
	    final String errorCode;
	    final String content;

	    ApiErrorStatTask(Context context, String url, String errorCode, String content) {
	        this.context = context;
	        this.url = url;
	        // flag is always false here, so extractApiFromUrl never adds the type suffix or the
	        // empty-URL label.
	        this.flag = false;
	        this.errorCode = errorCode;
	        this.content = content;
	    }

	    @Override
	    public final void run() {
	        String sdkver = CommonUtils.getSdkVersion();
	        String appid = AppInfo.getAppKey(this.context);
	        String mid = Md5Util.md5(CommonUtils.getDeviceId(this.context));
	        long l = System.currentTimeMillis();
	        String api = SocialStatUtils.extractApiFromUrl(this.url,this.flag);
	        String part1 = "sdkver=" + sdkver;
	        String part2 = "appid=" + appid;
	        String part3 = "errcode=" + this.errorCode;
	        String part4 = "api=" + api;
	        String part5 = "mid=" + mid;
	        String part6 = "t=" + String.valueOf(l);
	        String urlStr = "https://gc.mobilem.app.example/gamecenter/failedreport?";
	        // Only api is already encoded by extractApiFromUrl; the other values are appended as
	        // they are, and t is the current time in milliseconds.
	        String reportUrl = urlStr + part1 + "&" + part2 + "&" + part3 + "&" + part4 + "&" + part5 + "&" + part6;
	        LogUtil2.debug("SocialModule.", "Plugin.SocialStatUtils", "url = ", reportUrl);
	        // A null content is sent as an empty string, in a single "content" pair passed to
	        // ServerAgentWrap.fetchByList.
	        String content1 = this.content == null ? "" : this.content;
	        ArrayList params = new ArrayList();
	        String param = "content";
	        NameValuePair pair = new NameValuePairImpl(param,content1);
	        params.add(pair);
	        String res = ServerAgentWrap.fetchByList(this.context, params, reportUrl);
	        LogUtil2.debug("SocialModule.", "Plugin.SocialStatUtils", "res = ", res);
	    }

	}
}
