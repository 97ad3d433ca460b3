package com.zentero.framework;

import com.qihoo.gamecenter.sdk.common.util.Md5Util;

public final class MD5 {
	private MD5() {
	}

	/** The MD5 of the text's UTF-8 bytes, as lowercase hex. */
	public static String getMD5(String text) {
		return Md5Util.md5(text);
	}
}
