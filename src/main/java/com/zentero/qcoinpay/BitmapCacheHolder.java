/*
 * Wraps an LruCache of bitmaps sized in bytes, so maxBytes caps the total bitmap memory before
 * least-recently-used entries are evicted.
 */
package com.zentero.qcoinpay;

import android.graphics.Bitmap;
import android.util.LruCache;

final class BitmapCacheHolder {
	final LruCache<String, Bitmap> memoryCache;

	BitmapCacheHolder(int maxBytes) {
		memoryCache = new LruCache<String, Bitmap>(maxBytes) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
	}
}
