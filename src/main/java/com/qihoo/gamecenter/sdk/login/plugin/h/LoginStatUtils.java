/*
 * Sends failure statistics for login network calls and stores registration timing. reportApiError
 * runs on a new thread, turns the request url into a short API name with buildApiName, and posts
 * the error content to the report endpoint. buildApiName in turn uses extractQueryValue on a plain
 * or decrypted query string. saveRegisterTime writes to the plugin preference store through
 * PluginPrefs.
 */
package com.qihoo.gamecenter.sdk.login.plugin.h;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.common.util.EncryptUtil;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.common.util.Md5Util;
import com.qihoo.gamecenter.sdk.common.passport.PassportUrl;
import com.qihoo.gamecenter.sdk.login.plugin.wrap.ServerAgentWrap;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * StatUtils : 数据统计工具类
 */
public final class LoginStatUtils {
	/**
	 * 从url中提取出paramName对应的value
	 * 
	 * @return 返回值可能是空字符
	 */
	private static String extractQueryValue(String query, String paramName) {
		// query must be non-null. Each pair is split on "=" and only the part after the first "="
		// is kept, up to the next one, so "method=a=b" gives "a". A key with no value is skipped,
		// and the first matching pair wins.
		String[] params = query.split("&");
		for (String param : params) {
			if (TextUtils.isEmpty(param)) {
				continue;
			}
			String[] keyValue = param.split("=");
			if (keyValue != null && keyValue.length >= 2 && keyValue[0].equals(paramName)) {
				return keyValue[1];
			}
		}
		return "";
	}

	/**
	 * 通过url生成ApiName args : url: 发起请求的url isZhushou: 是否是助手登录
	 */
	public static String buildApiName(String url, boolean isZhushou) {
		LogUtil2.debug("LoginModule.", "Plugin.LoginStatUtils", "extractApiFromUrl Entry! url = ", url);
		if (TextUtils.isEmpty(url)) {
			url = isZhushou ? "zhushouservicelogin" : "";
		} else {
			// There are three cases: an empty url becomes "zhushouservicelogin" or "", a gateway
			// url is replaced by a rebuilt url carrying only its decrypted method name, and any
			// other url loses its query string.
			if (url.startsWith("https://passport.example/api.php?")) {
				// 通路由方式请求到的url，需要将method提取出来
				String key = "https://passport.example/api.php?";
				String res = "";

				String content = url.substring(key.length());
				if (!TextUtils.isEmpty(content)) {
					// The gateway call is carried in the "parad" parameter, which is URL-decoded
					// and decrypted with the passport secret key; the "method" value is then read
					// from the resulting query text.
					String paradParam = extractQueryValue(content, "parad");
					if (!TextUtils.isEmpty(paradParam)) {
						String parad = EncryptUtil.urlDecode(paradParam);
						parad = EncryptUtil.decrypt(parad, PassportUrl.getSecretKey());
						res = extractQueryValue(parad, "method");
					}
				}
				// If no method could be recovered, the gateway url is kept whole, query included.
				if (!TextUtils.isEmpty(res)) {
					url = "http://login.example/intf.php?method=" + res;
					if (isZhushou) {
						url += "&type=zhushouservicelogin";
					}
				}
			} else {
				int pos = url.indexOf("?");
				// Testing pos > 0 rather than >= 0 keeps a url that starts with "?" intact instead
				// of cutting it to empty.
				if (pos > 0) {
					url = url.substring(0, pos);
				}
			}
		}
		LogUtil2.debug("LoginModule.", "Plugin.LoginStatUtils", "extract res = ", url);
		try {
			// The name is encoded so it can sit inside the report query string; for example
			// "/login?x=1" is cut to "/login" and sent as "%2Flogin". If encoding throws, the
			// unencoded text is returned.
			url = URLEncoder.encode(url, "UTF-8");
		} catch (Exception e) {

		}
		return url;
	}

	/**
	 * 保存统计注册流程耗时
	 * 
	 * @param context
	 *            Context
	 * @param cost
	 *            耗时
	 * @param type
	 *            注册类型
	 */
	public static void saveRegisterTime(Context context, long cost, String type) {
		LogUtil2.debug("LoginModule.", "Plugin.LoginStatUtils", "saveRegisterTimeCost4Stat cost = ", cost,
				" type = ", type);
		PluginPrefs.saveLong(context, "last_reg_time_cost", cost);
		PluginPrefs.savePluginString(context, "last_reg_type", type);
	}

	public static void reportApiError(final Context context, final String errcode, final String url, final String content,
			final boolean isZhushou) {
		LogUtil2.debug("LoginModule.", "Plugin.LoginStatUtils", "sendApiErrorStat entry! errcode = ", errcode, " url = ",
				url, " content = ", content);
		// An empty url sends nothing. The request runs on a fresh thread because it performs
		// network I/O, and the response is only logged.
		if (!TextUtils.isEmpty(url)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					String sdkver = LoginUtils.getClientKey();
					String appid = AppInfo.getAppKey(context);
					String midTmp = LoginUtils.getDeviceId(context);
					// The device id is hashed with MD5 before it is sent as mid.
					String mid = Md5Util.md5(midTmp);
					long t = System.currentTimeMillis();
					String api = buildApiName(url, isZhushou);
					String baceUrl = "http://report.example/gamecenter/failedreport?";
					String sdkverParam = "sdkver=" + sdkver;
					String appidParam = "appid=" + appid;
					String errcodeParam = "errcode=" + errcode;
					String apiParam = "api=" + api;
					String midParam = "mid=" + mid;
					String tParam = "t=" + String.valueOf(t);
					String urlTmp = baceUrl + sdkverParam + "&" + appidParam + "&" + errcodeParam + "&" + apiParam + "&"
							+ midParam + "&" + tParam;
					LogUtil2.debug("LoginModule.", "Plugin.LoginStatUtils", "url = ", urlTmp);
					String contentValue = (content == null) ? "" : content;
					ArrayList<NameValuePair> contentParamTmp = new ArrayList<NameValuePair>();
					// The error content goes in the request body as a single "content" pair, empty
					// when null, while every other field is in the query string.
					contentParamTmp.add(new NameValuePairImpl("content", contentValue));
					String res = ServerAgentWrap.fetchByList(context, contentParamTmp, urlTmp);
					LogUtil2.debug("LoginModule.", "Plugin.LoginStatUtils", "res = ", res);
				}
			}).start();
		}
	}

	/**
	 * A minimal immutable NameValuePair used only to hand the content field to
	 * ServerAgentWrap.fetchByList.
	 */
	private static final class NameValuePairImpl implements NameValuePair {
		private String name;
		private String value;

		NameValuePairImpl(String n, String v) {
			this.name = n;
			this.value = v;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public String getValue() {
			return value;
		}
	}
}
