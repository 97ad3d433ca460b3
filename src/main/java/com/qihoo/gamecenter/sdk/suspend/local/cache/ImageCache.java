/*
 * Process-wide image cache kept in the "image" subfolder of the base file cache, with a 100 MB
 * limit. init creates the single instance on the first call with a non-null context, and
 * getInstance returns null before that. getBitmap maps a URL to its cached file by name and
 * decodes it.
 */
package com.qihoo.gamecenter.sdk.suspend.local.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.IoUtils;
import com.qihoo.gamecenter.sdk.suspend.local.cache.base.BaseFileCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public final class ImageCache extends BaseFileCache {

    private static ImageCache instance = null;

    private ImageCache(Context context) {
        super(context);
    }

    public static ImageCache getInstance() {
        return ImageCache.instance;
    }

    public static void init(Context context) {
        if ((ImageCache.instance == null) && (context != null)) {
            ImageCache.instance = new ImageCache(context);
        }
    }

    /**
     * Looking up the path also refreshes the file's modified time, so the image counts as recently
     * used when the cache trims.
     */
    public final Bitmap getBitmap(String url) {
        Bitmap bitmap = null;
        String path = getCachedPath(url);
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                FileInputStream inputStream = null;
                try {
                    inputStream = new FileInputStream(file);
                    bitmap = BitmapFactory.decodeStream(inputStream);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    IoUtils.closeQuietly(inputStream);
                }
                // A file that exists but does not decode is removed, so later lookups for the same
                // URL find nothing.
                if (bitmap == null) {
//                  删除缓存
                    file.delete();
                }
            }
        }
        return bitmap;
    }

    @Override
    protected final String getSubDirName() {
        return "image";
    }

    @Override
    protected final int getMaxSizeMb() {
        return 100;
    }

}
