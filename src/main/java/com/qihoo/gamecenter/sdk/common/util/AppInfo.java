/*
 * Static helpers that read the host app's manifest meta-data (app key, secret, channel), sign
 * request parameters with an MD5 over key-sorted pairs, build a random 8-character key, and query
 * device, network and display state. The meta-data and telephony getters return an empty string
 * instead of null or an exception, so results can go straight into request parameters.
 * isAirplaneMode, isCmccOperator, dipToPx and spToPx catch nothing.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import java.security.SecureRandom;
import java.util.Map;
import java.util.TreeMap;

/**
 * 应用与设备信息: 宿主在 meta-data 中给出 app key、密钥与渠道
 */
public final class AppInfo {
	/** 宿主 AndroidManifest.xml 中 application 的 meta-data 名 */
	public static final String META_APP_KEY = "GAMECENTER_APPKEY";
	public static final String META_APP_SECRET = "GAMECENTER_APPSECRET";
	public static final String META_CHANNEL = "GAMECENTER_CHANNEL";

	private static final String KEY_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
	private static final SecureRandom random = new SecureRandom();

	/**
	 * A missing bundle, a missing name or any exception (which is logged) all give an empty
	 * string; a non-string value such as an Integer comes back as its text.
	 */
	private static String getMetaData(Context context, String name) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle meta = info.metaData;
			Object value = meta != null ? meta.get(name) : null;
			return value != null ? String.valueOf(value) : "";
		} catch (Exception e) {
			LogUtil2.error("CommonModule.", "AppInfo", e.toString());
			return "";
		}
	}

	public static String getAppKey(Context context) {
		return getMetaData(context, META_APP_KEY);
	}

	/** 签名用的应用密钥 */
	public static String getSignKey(Context context) {
		return getMetaData(context, META_APP_SECRET);
	}

	public static String getChannel(Context context) {
		return getMetaData(context, META_CHANNEL);
	}

	/** 请求参数 src: 发起请求的应用包名 */
	public static String getSource(Context context) {
		return context.getPackageName();
	}

	/** 8 位随机密钥, DES 的 key 与 IV */
	public static String generateKey() {
		StringBuilder sb = new StringBuilder(8);
		// Each of the 8 characters is drawn with SecureRandom from the 62 letters and digits in
		// KEY_CHARS, so the result is always exactly 8 ASCII characters.
		for (int i = 0; i < 8; i++) {
			sb.append(KEY_CHARS.charAt(random.nextInt(KEY_CHARS.length())));
		}
		return sb.toString();
	}

	/**
	 * 按 key 排序的参数串 k1=v1&k2=v2..., 末尾加 sign = md5(参数串 + 密钥); sign 同时放入 params
	 */
	public static String buildSignedQuery(Map params, String key) {
		// The TreeMap copy sorts keys by natural order, so they must be mutually comparable.
		// Removing sign only from the copy keeps an earlier signature out of the new one.
		TreeMap sorted = new TreeMap(params);
		sorted.remove("sign");
		StringBuilder plain = new StringBuilder();
		StringBuilder query = new StringBuilder();
		for (Object o : sorted.entrySet()) {
			Map.Entry entry = (Map.Entry) o;
			// Null values are left out of both the signed text and the query.
			if (entry.getValue() == null) {
				continue;
			}
			String name = String.valueOf(entry.getKey());
			String value = String.valueOf(entry.getValue());
			plain.append(name).append('=').append(value).append('&');
			// The signed text uses raw values and the query uses URL-encoded ones; a null encoder
			// result becomes an empty value.
			query.append(name).append('=').append(EncryptUtil.urlEncode(value) == null ? "" : EncryptUtil.urlEncode(value)).append('&');
		}
		// The trailing '&' stays in the hash input: for {b=2, a=1} and key K the input is
		// a=1&b=2&K, and the returned query is a=1&b=2&sign=<that hash>.
		String sign = Md5Util.md5(plain.toString() + key);
		// The caller's map is changed here, gaining or replacing its sign entry.
		params.put("sign", sign);
		return query.append("sign=").append(sign).toString();
	}

	/**
	 * Each telephony getter gives an empty string when the service or the value is missing, or
	 * when any exception is thrown.
	 */
	public static String getImei(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm != null ? tm.getDeviceId() : null;
			return imei != null ? imei : "";
		} catch (Exception e) {
			return "";
		}
	}

	public static String getImsi(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imsi = tm != null ? tm.getSubscriberId() : null;
			return imsi != null ? imsi : "";
		} catch (Exception e) {
			return "";
		}
	}

	public static String getMobileNum(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String number = tm != null ? tm.getLine1Number() : null;
			return number != null ? number : "";
		} catch (Exception e) {
			return "";
		}
	}

	public static String getMac(Context context) {
		try {
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi != null ? wifi.getConnectionInfo() : null;
			String mac = info != null ? info.getMacAddress() : null;
			return mac != null ? mac : "";
		} catch (Exception e) {
			return "";
		}
	}

	public static String getUserAgent(Context context) {
		return "Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ") "
				+ context.getPackageName();
	}

	public static boolean isWapApn(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo network = cm != null ? cm.getActiveNetworkInfo() : null;
			// For a mobile connection the extra info is the APN name. The match is a
			// case-insensitive test for the substring wap, and no active network or no extra info
			// gives false.
			String apn = network != null ? network.getExtraInfo() : null;
			return apn != null && apn.toLowerCase().contains("wap");
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean isAirplaneMode(Context context) {
		return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
	}

	/** 中国移动的 SIM 卡 */
	public static boolean isCmccOperator(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String operator = tm != null ? tm.getSimOperator() : null;
		// Compares the SIM operator code with three fixed values; a missing telephony service or
		// SIM code gives false.
		return operator != null
				&& (operator.equals("46000") || operator.equals("46002") || operator.equals("46007"));
	}

	public static int dipToPx(Context context, float dip) {
		// Adding 0.5 before the cast rounds positive input to the nearest pixel: 11 dip at density
		// 1.5 is 16.5 + 0.5 = 17.0, so 17 px. Negative input truncates toward zero instead.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int spToPx(Context context, float sp) {
		return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
	}

	/** 金额文本转为数值, 无效时为 0 */
	public static long parseAmount(String amount) {
		try {
			// Surrounding spaces are trimmed, so " 250 " gives 250. Null, empty, non-integer text
			// such as 1.5, or a value beyond the long range all give 0.
			return TextUtils.isEmpty(amount) ? 0 : Long.parseLong(amount.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** 界面还在时才展示内容 */
	public static boolean canShowContent(Context context) {
		// Any non-Activity context counts as showable; an Activity counts only while it is not
		// finishing.
		return !(context instanceof Activity) || !((Activity) context).isFinishing();
	}

	public static String getArgument(int index, String[] args) {
		// Returns null, instead of throwing, for a null array or an index outside 0..length-1.
		return args != null && index >= 0 && index < args.length ? args[index] : null;
	}

	/** 提示服务器或网络的错误信息 */
	public static void showError(Context context, int errorCode, String errorMsg, boolean onUiThread) {
		// errorCode only reaches the debug log; the user sees errorMsg as a short toast.
		LogUtil2.debug("CommonModule.", "AppInfo", "showError ", errorCode, " ", errorMsg);
		ToastUtil.showToast(context, errorMsg, Toast.LENGTH_SHORT);
	}
}
