/*
 * Reads and writes login values in two SharedPreferences stores: the app's default preferences and
 * a private file named "gamecenter_sdk_plugin_pre". Each accessor is fixed to one store, so a
 * value must be read through a method that uses the store it was written to. saveInt/readInt,
 * saveString/readString and the memory, current-user and user-experience keys use the default
 * store. saveLong/readLong, saveBoolean/readBoolean and savePluginString/readPluginString use the
 * plugin file. Both stores are opened lazily and cached in static fields, and every write calls
 * commit, which writes synchronously.
 */
package com.qihoo.gamecenter.sdk.login.plugin.h;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * PluginPrefs : 保存参数(放到SharedPreferences)
 */
public final class PluginPrefs {
	/**
	 * Cached on first use, so the Context passed to that first call decides which store is opened
	 * and later contexts are ignored.
	 */
	private static SharedPreferences defaultPrefs = null;
	private static SharedPreferences pluginPrefs = null;

	public static String readMemoryPassword(Context context) {
		// 闪登密码
		return defaultPrefs(context).getString("memory_password_key", null);
	}

	// 保存闪登密码
	public static void saveMemoryPassword(Context context, String pwd) {
		// 闪登密码
		SharedPreferences.Editor editor = defaultPrefs(context).edit();
		editor.putString("memory_password_key", pwd);
		// commit blocks until the value is written, so calling these setters on the UI thread
		// waits on disk I/O.
		editor.commit();
	}

	// store the named value
	public static void saveInt(Context context, String key, int i) {
		SharedPreferences.Editor editor = defaultPrefs(context).edit();
		editor.putInt(key, i);
		editor.commit();
	}

	public static void saveLong(Context context, String key, long l) {
		SharedPreferences.Editor editor = pluginPrefs(context).edit();
		editor.putLong(key, l);
		editor.commit();
	}

	public static void saveString(Context context, String key, String string) {
		SharedPreferences.Editor editor = defaultPrefs(context).edit();
		editor.putString(key, string);
		editor.commit();
	}

	public static void saveBoolean(Context context, String key, boolean bol) {
		SharedPreferences.Editor editor = pluginPrefs(context).edit();
		editor.putBoolean(key, bol);
		editor.commit();
	}

	public static String readCurrentUser(Context context) {
		// 当前登陆用户
		return defaultPrefs(context).getString("qihoo_login_service_curruser", null);
	}

	public static void saveMemoryUsername(Context context, String name) {
		// 闪登用户名
		SharedPreferences.Editor editor = defaultPrefs(context).edit();
		editor.putString("memory_username_key", name);
		editor.commit();
	}

	public static void savePluginString(Context context, String key, String value) {
		SharedPreferences.Editor editor = pluginPrefs(context).edit();
		editor.putString(key, value);
		editor.commit();
	}

	public static void clearCurrentUser(Context context) {
		// 当前登陆用户
		SharedPreferences.Editor editor = defaultPrefs(context).edit();
		editor.remove("qihoo_login_service_curruser");
		editor.commit();
	}

	public static void saveCurrentUser(Context context, String user) {
		// 当前登陆用户
		SharedPreferences.Editor editor = defaultPrefs(context).edit();
		editor.putString("qihoo_login_service_curruser", user);
		editor.commit();
	}

	public static String readMemoryUsername(Context context) {
		// 闪登用户名
		return defaultPrefs(context).getString("memory_username_key", null);
	}

	// retrieve the named value
	public static String readString(Context context, String key) {
		// Missing keys yield "" here but null from readPluginString and the memory and
		// current-user readers, so callers must test for the matching empty value.
		return defaultPrefs(context).getString(key, "");
	}

	public static int readInt(Context context, String key) {
		return defaultPrefs(context).getInt(key, 0);
	}

	public static boolean isUserExperienceEnabled(Context context) {
		// Returns true when the flag was never written.
		return defaultPrefs(context).getBoolean("user_experience_key", true);
	}

	public static String readPluginString(Context context, String key) {
		return pluginPrefs(context).getString(key, null);
	}

	public static long readLong(Context context, String key) {
		// Missing long and boolean keys read as 0 and false.
		return pluginPrefs(context).getLong(key, 0L);
	}

	public static boolean readBoolean(Context context, String key) {
		return pluginPrefs(context).getBoolean(key, false);
	}

	// 默认参数
	private static SharedPreferences defaultPrefs(Context context) {
		if (defaultPrefs == null) {
			defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		}
		return defaultPrefs;
	}

	// 插件参数
	private static SharedPreferences pluginPrefs(Context context) {
		if (pluginPrefs == null) {
			pluginPrefs = context.getSharedPreferences("gamecenter_sdk_plugin_pre", Context.MODE_PRIVATE);
		}
		return pluginPrefs;
	}
}
