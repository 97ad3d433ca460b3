/*
 * Builds account-service request URLs and decrypts their replies. buildPassportUrl sorts the
 * parameters, joins them into a URL-encoded query, encrypts that string through EncryptUtil with
 * the shared key, and sends it as parad beside the from value. decryptIfPassportUrl reverses the
 * encryption, but only for replies to URLs under BASE.
 */
package com.qihoo.gamecenter.sdk.common.passport;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.common.util.EncryptUtil;

import java.util.Map;
import java.util.TreeMap;

/**
 * 帐号服务(passport)的网关地址: 参数串以 DES 加密后作为 parad 传递, 回复同样加密
 */
public final class PassportUrl {
	public static final String BASE = "https://passport.example/api.php?";
	/** DES 的 key 与 IV, 8 位 */
	private static final String SECRET_KEY = "pGw8s2Lq";

	public static String getSecretKey() {
		return SECRET_KEY;
	}

	/** 请求来源: 应用的 app key */
	public static String buildFromContext(Context context) {
		return "sdk_" + AppInfo.getAppKey(context);
	}

	public static String buildPassportUrl(Map params, String appKey) {
		// No parameters give no URL; null is also returned when encryption fails.
		if (params == null || params.isEmpty()) {
			return null;
		}
		StringBuilder query = new StringBuilder();
		// The TreeMap orders the keys, so the same parameters always give the same query: {b=2,
		// a=1} becomes a=1&b=2. Entries with null values are left out entirely rather than sent
		// empty.
		for (Object o : new TreeMap(params).entrySet()) {
			Map.Entry entry = (Map.Entry) o;
			if (entry.getValue() != null) {
				if (query.length() > 0) {
					query.append('&');
				}
				String value = EncryptUtil.urlEncode(String.valueOf(entry.getValue()));
				query.append(entry.getKey()).append('=').append(value == null ? "" : value);
			}
		}
		String parad = EncryptUtil.encrypt(query.toString(), SECRET_KEY);
		if (parad == null) {
			return null;
		}
		String from = EncryptUtil.urlEncode(appKey);
		return BASE + "from=" + (from == null ? "" : from) + "&parad=" + EncryptUtil.urlEncode(parad);
	}

	/** 网关的加密回复解密后返回; 其他地址或明文回复返回 null */
	public static String decryptIfPassportUrl(String url, String body) {
		if (url == null || !url.startsWith(BASE) || TextUtils.isEmpty(body)) {
			return null;
		}
		String text = body.trim();
		// A body starting with { or [ is taken as plain JSON and gets null here, so it never goes
		// through decryption.
		if (text.startsWith("{") || text.startsWith("[")) {
			return null;
		}
		return EncryptUtil.decrypt(text, SECRET_KEY);
	}
}
