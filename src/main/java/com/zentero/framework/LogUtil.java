/*
 * Thin wrappers that pass the tag, the message and an optional throwable straight to
 * android.util.Log at debug or error level.
 */
package com.zentero.framework;

import android.util.Log;

public final class LogUtil {
	private LogUtil() {
	}

	public static void d(String tag, String message) {
		Log.d(tag, message);
	}

	public static void e(String tag, String message) {
		Log.e(tag, message);
	}

	public static void e(String tag, String message, Throwable error) {
		Log.e(tag, message, error);
	}
}
