/*
 * Gives the channel, read through AppInfo from the context, and a fixed version prefix string.
 */
package com.qihoo.gamecenter.sdk.common;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.AppInfo;

/**
 * 插件的渠道与版本信息
 */
public final class SdkInfo {
	/** 插件的版本前缀 */
	private static final String SDK_PREFIX = "0244";

	public static String getChannel(Context context) {
		return AppInfo.getChannel(context);
	}

	public static String getSdkPrefix() {
		return SDK_PREFIX;
	}
}
