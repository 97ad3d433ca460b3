/*
 * Holds, in a process-wide instance, the current package name and the set of packages allowed to
 * show the icon. That set is loaded from a saved JSON flag by init and reloaded by
 * onFloatFlagChanged.
 */
package com.qihoo.gamecenter.sdk.suspend.remote;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.suspend.prefs.FloatPrefs;
import com.qihoo.gamecenter.sdk.suspend.util.Logger;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 当前显示浮标的游戏, 以及服务器允许显示浮标的游戏包名(flag_is_show_float)
 */
public final class RemoteManager {
	private static RemoteManager instance;
	private Context context;
	private String currentPackageName;
	private final Set<String> floatPackages = new HashSet<String>();

	private RemoteManager() {
	}

	public static synchronized RemoteManager getInstance() {
		if (instance == null) {
			instance = new RemoteManager();
		}
		return instance;
	}

	public void init(Context context) {
		// Keeps the application context, so the manager does not hold on to the component passed
		// in.
		this.context = context.getApplicationContext();
		onFloatFlagChanged();
	}

	public String getCurrentPackageName() {
		return currentPackageName;
	}

	void setCurrentPackageName(String packageName) {
		currentPackageName = packageName;
	}

	public void addPackage(String packageName) {
		floatPackages.add(packageName);
	}

	/** 重新读取保存的包名列表 {"pkg":[..]} */
	public void onFloatFlagChanged() {
		// Cleared first so that packages dropped from the flag disappear; before init, with no
		// context, the set stays empty. For example, {"pkg":["a","b"]} gives {a, b}, and a flag
		// without "pkg" gives an empty set.
		floatPackages.clear();
		String flag = context == null ? null : FloatPrefs.getFlagIsShowFloat(context);
		if (!TextUtils.isEmpty(flag)) {
			try {
				JSONArray pkgs = new JSONObject(flag).optJSONArray("pkg");
				for (int i = 0; pkgs != null && i < pkgs.length(); i++) {
					floatPackages.add(pkgs.getString(i));
				}
			} catch (Exception e) {
				Logger.logException("RemoteManager", e);
			}
		}
	}
}
