/*
 * Immutable pair of an app key and a channel. The constructor is package-private, so instances are
 * made within this package, as LocalApps does.
 */
package com.qihoo.gamecenter.sdk.suspend.localapp;

/**
 * 游戏接入的插件: app key 与渠道
 */
public final class LocalSdkInfo {
	private final String sdkKey;
	private final String sdkId;

	LocalSdkInfo(String sdkKey, String sdkId) {
		this.sdkKey = sdkKey;
		this.sdkId = sdkId;
	}

	public String getSdkKey() {
		return sdkKey;
	}

	public String getSdkId() {
		return sdkId;
	}
}
