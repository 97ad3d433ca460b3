/*
 * Resolves the app key and the SDK version for a request. Each is taken first from the intent
 * extra, then from the SDK's own lookup, and finally falls back to the literal "default", so
 * neither method returns null or empty.
 */
package com.qihoo.gamecenter.sdk.social.plugin.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.AppInfo;

public final class AppKeyUtil {

	public static String getAppKey(Context cxt, Intent intent) {
		String ret = null;
		if (intent != null) {
			ret = intent.getStringExtra("app_key");
		}
		if (TextUtils.isEmpty(ret)) {
			ret = AppInfo.getAppKey(cxt);
		}
		if (TextUtils.isEmpty(ret)) {
			ret = "default";
		}
		return ret;
	}

	public static String getSdkVersion(Intent intent) {
		String ret = null;
		if (intent != null) {
			ret = intent.getStringExtra("insdk_version");
		}
		if (TextUtils.isEmpty(ret)) {
			ret = CommonUtils.getSdkVersion();
		}
		if (TextUtils.isEmpty(ret)) {
			ret = "default";
		}
		return ret;
	}
}
