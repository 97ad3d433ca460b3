/*
 * Forwards log calls to LogUtil2 under the fixed prefix "SocialModule."; info writes at warn level
 * and debug at error level.
 */
package com.qihoo.gamecenter.sdk.social.plugin.util;

import com.qihoo.gamecenter.sdk.common.util.LogUtil2;

public final class SocialLog {
	public static void info(String tag, String msg) {
		LogUtil2.warn("SocialModule.", tag, msg);
	}

	public static void error(String tag, String msg, Throwable e) {
		LogUtil2.error("SocialModule.", tag, msg, e);
	}

	public static void debug(String key, String value) {
		LogUtil2.error("SocialModule.", key, value);
	}

}
