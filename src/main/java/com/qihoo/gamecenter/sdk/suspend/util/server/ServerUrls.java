/*
 * Holds the float-config endpoint, built once at class load from the game-center server address.
 */
package com.qihoo.gamecenter.sdk.suspend.util.server;

import com.qihoo.gamecenter.sdk.suspend.config.ServerConfig;

/**
 * 浮标接口地址; 以 '?' 结尾, 签名参数直接接在后面
 */
public final class ServerUrls {
	public static String floatConfigUrl = ServerConfig.gcServerUrl + "float/getconf?";

	private ServerUrls() {
	}
}
