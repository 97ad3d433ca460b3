/*
 * Loads the pay pages' images from assets under SdkConfig.resDir and keeps the decoded bitmaps in
 * a process-wide LRU memory cache keyed by file name. The first getInstance call creates the
 * singleton and the cache, sized from cacheConfig. Changing cacheConfig after that call has no
 * effect.
 */
package com.zentero.qcoinpay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.zentero.framework.LogUtil;

import java.io.InputStream;

/**
 * The pages' images, read from SdkConfig.resDir in the plug-in's assets and kept in memory.
 */
final class ImageCache {
	static ImageCache instance;
	static BitmapCacheHolder cacheHolder;
	/** the memory cache's size in bytes */
	static Integer cacheConfig;
	private final Context context;

	private ImageCache(Context context) {
		// Keeps the application context, so the long-lived singleton does not hold the caller's
		// activity.
		this.context = context.getApplicationContext();
	}

	static ImageCache getInstance(Context context) {
		if (instance == null) {
			instance = new ImageCache(context);
			// Default size is 2 × 1024 × 1024 = 2097152 bytes.
			if (cacheConfig == null) {
				cacheConfig = 2 * 1024 * 1024;
			}
			cacheHolder = new BitmapCacheHolder(cacheConfig);
		}
		return instance;
	}

	Bitmap getBitmap(String fileName) {
		LruCache<String, Bitmap> cache = cacheHolder.memoryCache;
		Bitmap bitmap = cache.get(fileName);
		if (bitmap == null) {
			try {
				InputStream in = context.getAssets().open(SdkConfig.resDir + fileName);
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
			} catch (Exception e) {
				LogUtil.e("ImageCache", "no image " + SdkConfig.resDir + fileName);
			}
			// Failed loads are not cached and return null, so the next call tries the asset again.
			if (bitmap != null) {
				cache.put(fileName, bitmap);
			}
		}
		return bitmap;
	}
}
