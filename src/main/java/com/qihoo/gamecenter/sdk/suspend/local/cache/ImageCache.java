package com.qihoo.gamecenter.sdk.suspend.local.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.suspend.local.cache.base.BaseFileCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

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

    public final Bitmap getBitmap(String s) {
        Bitmap localBitmap = null;
        String str = getCachedPath(s);
        if (!TextUtils.isEmpty(str)) {
            File localFile = new File(str);
            if (localFile.exists()) {
                FileInputStream localInputStream = null;
                try {
                    localInputStream = new FileInputStream(localFile);
                    localBitmap = BitmapFactory.decodeStream(localInputStream);
                } catch (FileNotFoundException localFileNotFoundException) {
                    localFileNotFoundException.printStackTrace();
                } finally {
                    if (localInputStream != null) {
                        try {
                            localInputStream.close();
                        } catch (IOException localIOException) {
                            localIOException.printStackTrace();
                        }
                    }
                }
                if (localBitmap == null) {
//                  删除缓存
                    localFile.delete();
                }
            }
        }
        return localBitmap;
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
