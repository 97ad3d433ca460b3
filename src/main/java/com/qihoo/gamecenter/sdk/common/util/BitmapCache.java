/*
 * Shares decoded bitmaps between callers by file path, with reference counting. acquireBitmap
 * returns the cached bitmap and raises its count, or decodes the file through decodeFromFile and
 * caches it with a count of one. releaseBitmap lowers the count and, at zero, recycles the bitmap
 * and drops the entry. Each acquire of a path should be matched by one release, because the bitmap
 * is recycled as soon as the releases catch up. The map is static, so every caller in the process
 * shares it.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.util.HashMap;

public final class BitmapCache {
    /**
     * Keys are file paths and values are CacheEntry objects; an entry is kept only while its count
     * stays above zero.
     */
    private static HashMap bitmapCache = new HashMap();
    private static String currentPath = null;

    private static final class CacheEntry {
        public Bitmap bitmap;
        public int refCount;

        private CacheEntry() {
            this.bitmap = null;
            this.refCount = 0;
        }
    }

    public static String getCurrentPath() {
        return currentPath;
    }

    public static void setCurrentPath(String str) {
        currentPath = str;
    }

    public static Bitmap acquireBitmap(String str) {
        LogUtil2.debug("CommonModule.", "UIBackgroundBitmapManager", "getBitmap Entry! file = ", str);
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        Bitmap bitmap;
        if (!bitmapCache.containsKey(str)) {
            bitmap = null;
        } else {
            CacheEntry cacheEntry = (CacheEntry) bitmapCache.get(str);
            if (cacheEntry != null) {
                bitmap = cacheEntry.bitmap;
                cacheEntry.refCount++;
            } else {
                bitmap = null;
            }
        }
        // A failed decode caches nothing, so the next acquire for the same path reads the file
        // again.
        if (bitmap == null && !TextUtils.isEmpty(str)) {
            bitmap = decodeFromFile(str);
            if (bitmap != null) {
                CacheEntry cacheEntry2 = new CacheEntry();
                cacheEntry2.bitmap = bitmap;
                cacheEntry2.refCount++;
                bitmapCache.put(str, cacheEntry2);
            }
        }
        return bitmap;
    }

    public static void releaseBitmap(String str) {
        LogUtil2.debug("CommonModule.", "UIBackgroundBitmapManager", "recycleBitmap file = ", str);
        if (!TextUtils.isEmpty(str) && bitmapCache.containsKey(str)) {
            CacheEntry cacheEntry = (CacheEntry) bitmapCache.get(str);
            if (cacheEntry != null) {
                cacheEntry.refCount--;
                // Example: two acquires give a count of 2; the first release leaves 1 and keeps
                // the bitmap, and the second brings it to 0, recycles it and removes the path. A
                // release for an unknown or empty path does nothing.
                if (cacheEntry.refCount <= 0) {
                    if (!(cacheEntry.bitmap == null || cacheEntry.bitmap.isRecycled())) {
                        cacheEntry.bitmap.recycle();
                        cacheEntry.bitmap = null;
                    }
                    bitmapCache.remove(str);
                }
            }
        }
    }

    private static Bitmap decodeFromFile(String str) {
        LogUtil2.debug("CommonModule.", "UIBackgroundBitmapManager", "decodeFromFile Entry! path = ", str);
        Bitmap bitmap = null;
        try {
            bitmap = BitmapUtils.decodeFile(str);
        } catch (Throwable th) {
            LogUtil2.error("CommonModule.", "UIBackgroundBitmapManager", "getBitmap error", th);
        }
        if (bitmap == null) {
            LogUtil2.debug("CommonModule.", "UIBackgroundBitmapManager", "decode failed");
        }
        return bitmap;
    }
}
