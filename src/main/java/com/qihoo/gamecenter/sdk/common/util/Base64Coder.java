/*
 * Thin pass-through to android.util.Base64 with the same flag values; the decode methods throw
 * IllegalArgumentException on malformed input, as the platform class does.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.util.Base64;

/**
 * Base64 编解码, flags 同 android.util.Base64 (0 默认, 2 不换行)
 */
public final class Base64Coder {

	public static String encodeToString(byte[] data, int flags) {
		return Base64.encodeToString(data, flags);
	}

	public static byte[] encode(byte[] data, int flags) {
		return Base64.encode(data, flags);
	}

	public static byte[] decode(String text, int flags) {
		return Base64.decode(text, flags);
	}

	public static byte[] decode(byte[] data, int flags) {
		return Base64.decode(data, flags);
	}
}
