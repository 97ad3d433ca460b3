/*
 * Reads and writes two SharedPreferences stores: the app's default preferences and a private file
 * named gamecenter_sdk_plugin_pre. Each store is fetched on first use from the context passed at
 * that time and cached in a static field for all later calls. Every write opens an editor, changes
 * one value or removes a batch of keys, and commits synchronously.
 */
package com.qihoo.gamecenter.sdk.social.plugin.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class SdkPrefs {
	private static SharedPreferences pluginPrefs = null;
	private static SharedPreferences defaultPrefs = null;

	public static String getLoginUser(Context context) {
		return getDefaultPrefs(context).getString("qihoo_login_service_curruser", null);
	}

	/**
	 * Returns "" when the key is absent, unlike getPluginString, which returns null.
	 */
	public static String getString2(Context context, String key) {
		return getDefaultPrefs(context).getString(key, "");
	}

	public static void putDefaultInt(Context context, String key, int value) {
		SharedPreferences.Editor editor = getDefaultPrefs(context).edit();
		editor.putInt(key, value);
		editor.commit();
	}
	
	public static void putDefaultLong(Context context, String key, long value) {
		SharedPreferences.Editor editor = getDefaultPrefs(context).edit();
		editor.putLong(key, value);
		editor.commit();
	}

	public static void putDefaultString(Context context, String key, String value) {
		SharedPreferences.Editor editor = getDefaultPrefs(context).edit();
		editor.putString(key, value);
		editor.commit();
	}

	public static void putPluginBoolean(Context context, String key, boolean value) {
		SharedPreferences.Editor editor = getPluginPrefs(context).edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	/**
	 * getSmsSendCheck reads this key with a default of true, so the check stays on until it is set
	 * to false.
	 */
	public static void putSmsSendCheck(Context context, boolean check) {
		putPluginBoolean(context, "sms_send_check", check);
	}

	/**
	 * All removals go into one editor and one commit.
	 */
	public static void removePluginKeys(Context context, String[] keys) {
		SharedPreferences.Editor editor = getPluginPrefs(context).edit();
		for (String key : keys) {
			editor.remove(key);
		}
		editor.commit();
	}
	
	/**
	 * Numeric getters return 0 when the key is absent, which cannot be told apart from a stored 0.
	 */
	public static int getDefaultInt(Context context, String key) {
		return getDefaultPrefs(context).getInt(key, 0);
	}

	public static void putPluginLong(Context context, String key, long value) {
		SharedPreferences.Editor editor = getPluginPrefs(context).edit();
		editor.putLong(key, value);
		editor.commit();
	}

	public static void putPluginString(Context context, String key, String value) {
		SharedPreferences.Editor editor = getPluginPrefs(context).edit();
		editor.putString(key, value);
		editor.commit();
	}

	public static boolean getSmsSendCheck(Context context) {
		return getPluginPrefs(context).getBoolean("sms_send_check", true);
	}

	public static long getDefaultLong(Context context, String key) {
		return getDefaultPrefs(context).getLong(key, 0L);
	}

	private static SharedPreferences getDefaultPrefs(Context context) {
		// The first context seen decides the store; contexts passed later are ignored.
		if (defaultPrefs == null) {
			defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		}
		return defaultPrefs;
	}
	
	private static SharedPreferences getPluginPrefs(Context context) {
		if (pluginPrefs == null) {
			pluginPrefs = context.getSharedPreferences("gamecenter_sdk_plugin_pre", Context.MODE_PRIVATE);
		}
		return pluginPrefs;
	}

	public static boolean getPluginBoolean(Context context, String key) {
		// Absent keys read as false here, unlike getSmsSendCheck, which defaults to true.
		return getPluginPrefs(context).getBoolean(key, false);
	}

	public static long getPluginLong(Context context, String key) {
		return getPluginPrefs(context).getLong(key, 0L);
	}

	public static String getPluginString(Context context, String key) {
		return getPluginPrefs(context).getString(key, null);
	}

}
