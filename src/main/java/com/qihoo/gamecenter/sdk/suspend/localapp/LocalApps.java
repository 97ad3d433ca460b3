/*
 * Reads the app key and channel that an installed package declares in its manifest meta-data.
 */
package com.qihoo.gamecenter.sdk.suspend.localapp;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.suspend.util.Logger;

/**
 * 本机游戏的插件信息, 取自游戏 manifest 的 meta-data
 */
public final class LocalApps {
	private LocalApps() {
	}

	/** 游戏没有接入插件(没有 app key)时为 null */
	public static LocalSdkInfo getSdkInfo(Context context, String packageName) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			Bundle meta = info.metaData;
			// Returns null when the package is not installed (the lookup exception is caught), has
			// no meta-data, or has no app key. A missing channel becomes the string "null" through
			// String.valueOf.
			if (meta != null && meta.get(AppInfo.META_APP_KEY) != null) {
				return new LocalSdkInfo(String.valueOf(meta.get(AppInfo.META_APP_KEY)), String.valueOf(meta.get(AppInfo.META_CHANNEL)));
			}
		} catch (Exception e) {
			Logger.logException("LocalApps", e);
		}
		return null;
	}
}
