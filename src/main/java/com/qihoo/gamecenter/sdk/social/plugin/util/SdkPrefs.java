package com.qihoo.gamecenter.sdk.social.plugin.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class SdkPrefs {
	private static SharedPreferences pluginPrefs = null;
	private static SharedPreferences defaultPrefs = null;

	public static String getLoginUser(Context cxt) {
		SharedPreferences vPrefs = getDefaultPrefs(cxt);
		return vPrefs.getString("qihoo_login_service_curruser", null);
	}

	public static String getString2(Context cxt, String key) {
		SharedPreferences vPrefs = getDefaultPrefs(cxt);
		return vPrefs.getString(key, "");
	}

	public static void putDefaultInt(Context cxt, String key, int value) {
		SharedPreferences vPrefs = getDefaultPrefs(cxt);
		SharedPreferences.Editor vEditor = vPrefs.edit();
		vEditor.putInt(key, value);
		vEditor.commit();
	}
	
	public static void putDefaultLong(Context cxt, String key, long aLong) {
		SharedPreferences vPrefs = getDefaultPrefs(cxt);
		SharedPreferences.Editor vEditor = vPrefs.edit();
		vEditor.putLong(key, aLong);
		vEditor.commit();
	}

	public static void putDefaultString(Context cxt, String key, String s) {
		SharedPreferences vPrefs = getDefaultPrefs(cxt);
		SharedPreferences.Editor vEditor = vPrefs.edit();
		vEditor.putString(key, s);
		vEditor.commit();
	}

	public static void putPluginBoolean(Context cxt, String key, boolean b) {
		SharedPreferences vPrefs = getPluginPrefs(cxt);
		SharedPreferences.Editor vEditor = vPrefs.edit();
		vEditor.putBoolean(key, b);
		vEditor.commit();
	}

	public static void putSmsSendCheck(Context cxt, boolean b) {
		putPluginBoolean(cxt, "sms_send_check", b);
	}

	public static void removePluginKeys(Context cxt, String[] keys) {
		SharedPreferences vPrefs = getPluginPrefs(cxt);
		SharedPreferences.Editor vEditor = vPrefs.edit();
		for (String key : keys) {
			vEditor.remove(key);
		}
		vEditor.commit();
	}
	
	public static int getDefaultInt(Context cxt, String key) {
		SharedPreferences vPrefs = getDefaultPrefs(cxt);
		return vPrefs.getInt(key, 0);
	}

	public static void putPluginLong(Context cxt, String key, long l) {
		SharedPreferences vPrefs = getPluginPrefs(cxt);
		SharedPreferences.Editor vEditor = vPrefs.edit();
		vEditor.putLong(key, l);
		vEditor.commit();
	}

	public static void putPluginString(Context cxt, String key, String s) {
		SharedPreferences vPrefs = getPluginPrefs(cxt);
		SharedPreferences.Editor vEditor = vPrefs.edit();
		vEditor.putString(key, s);
		vEditor.commit();
	}

	public static boolean getSmsSendCheck(Context cxt) {
		SharedPreferences vPrefs = getPluginPrefs(cxt);
		return vPrefs.getBoolean("sms_send_check", true);
	}

	public static long getDefaultLong(Context context, String s) {
		SharedPreferences vPrefs = getDefaultPrefs(context);
		return vPrefs.getLong(s, 0L);
	}

	private static SharedPreferences getDefaultPrefs(Context cxt) {
		if (defaultPrefs == null) {
			defaultPrefs = PreferenceManager.getDefaultSharedPreferences(cxt);
		}
		return defaultPrefs;
	}
	
	private static SharedPreferences getPluginPrefs(Context context) {
		if (pluginPrefs == null) {
			pluginPrefs = context.getSharedPreferences("gamecenter_sdk_plugin_pre", 0);
		}
		return pluginPrefs;
	}

	public static boolean getPluginBoolean(Context context, String s) {
		SharedPreferences vPrefs = getPluginPrefs(context);
		return vPrefs.getBoolean(s, false);
	}

	public static long getPluginLong(Context context, String s) {
		SharedPreferences vPrefs = getPluginPrefs(context);
		return vPrefs.getLong(s, 0L);
	}

	public static String getPluginString(Context context, String s) {
		SharedPreferences vPrefs = getPluginPrefs(context);
		return vPrefs.getString(s, null);
	}

}
