/*
 * File cache kept in a "qstore" subfolder with a 20 MB limit; init creates its single instance
 * only on the first call that passes a non-null context.
 */
package com.qihoo.gamecenter.sdk.suspend.local.cache;

import android.content.Context;

import com.qihoo.gamecenter.sdk.suspend.local.cache.base.BaseFileCache;

public final class QstoreCache extends BaseFileCache {

    private static QstoreCache instance = null;

    private QstoreCache(Context context) {
        super(context);
    }

    public static void init(Context context) {
        if ((instance == null) && (context != null))
            instance = new QstoreCache(context);
    }

    @Override
    protected final String getSubDirName() {
        return "qstore";
    }

    @Override
    protected final int getMaxSizeMb() {
        return 20;      //单位：MB.
    }

}
