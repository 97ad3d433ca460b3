/*
 * A thin logging facade that forwards each tag and message to LogUtil2 under the fixed module
 * prefix "LoginModule.", at info, warn or error level, optionally with a throwable.
 */
package com.qihoo.gamecenter.sdk.login.plugin.h;

import com.qihoo.gamecenter.sdk.common.util.LogUtil2;

public final class ErrorReporter {
	public static void info(String tag, String msg) {
		LogUtil2.info("LoginModule.", tag, msg);
	}

	public static void errorWithThrowable(String tag, String msg, Throwable e) {
		LogUtil2.error("LoginModule.", tag, msg, e);
	}

	public static void warn(String tag, String msg) {
		LogUtil2.warn("LoginModule.", tag, msg);
	}

	public static void error(String tag, String msg) {
		LogUtil2.error("LoginModule.", tag, msg);
	}
}
