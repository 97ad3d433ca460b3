package com.qihoo.gamecenter.sdk.common;

import android.content.Context;

/**
 * 插件资源的根目录: 插件的 assets 中的 360sdk_res/, 各模块的资源在其下的子目录
 */
public final class SdkPaths {
	private SdkPaths() {
	}

	public static String getBaseFolder(Context context) {
		return "360sdk_res/";
	}
}
