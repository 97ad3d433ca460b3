/*
 * Reports whether the external storage state equals mounted.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.os.Environment;

public final class StorageUtil {
    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals("mounted");
    }
}
