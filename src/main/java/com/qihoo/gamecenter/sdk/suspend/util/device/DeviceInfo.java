/*
 * Provides the platform API level and MD5 digests of the device IMEI and MAC address.
 */
package com.qihoo.gamecenter.sdk.suspend.util.device;

import android.content.Context;
import android.os.Build;

import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.common.util.Md5Util;

/**
 * 设备信息: 系统版本与两个设备标识的摘要
 */
public final class DeviceInfo {
	/**
	 * Read once, when the class loads.
	 */
	public static int sdkVersionCode = Build.VERSION.SDK_INT;

	private DeviceInfo() {
	}

	/** IMEI 的 md5 */
	public static String getM1(Context context) {
		return Md5Util.md5(AppInfo.getImei(context));
	}

	/** MAC 地址的 md5 */
	public static String getM2(Context context) {
		return Md5Util.md5(AppInfo.getMac(context));
	}
}
