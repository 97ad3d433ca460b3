/*
 * Gives image tasks a key built lazily as the MD5 of createKey, plus a bitmap field that carries
 * the loaded image.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.adapter;

import android.graphics.Bitmap;

import com.qihoo.gamecenter.sdk.common.util.Md5Util;

/**
 * 支持自动生成key的对象
 * 
 */
public abstract class KeyedItem {

	// 对象的md5格式key值
	private String key;

	/**
	 * 用于缓存图片的bitmap
	 */
	public Bitmap bitmap;

	public KeyedItem() {
	}


	/**
	 * 获取key
	 * 
	 * @return md5格式key
	 */
	public final String getKey() {
		// Computed on first use and cached; recomputed only while the stored key is null or empty.
		if (key == null || key.equals("")) {
			key = Md5Util.md5(createKey());
		}

		return key;
	}

	/**
	 * 生成key
	 */
	public abstract String createKey();
}
