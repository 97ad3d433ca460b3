/*
 * Fetches an image by URL through a disk cache in the app cache directory's "remote_pic" folder,
 * where each file is named by the MD5 of its URL. Each call first prunes stale files. It then
 * returns the cached bitmap if that file decodes. Otherwise it downloads to a "_temp" sibling,
 * moves that file onto the cache name and decodes it from there. Download and copy errors are
 * reported through ErrorReporter rather than thrown to the caller.
 */
package com.qihoo.gamecenter.sdk.login.plugin.h;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.qihoo.gamecenter.sdk.common.util.FileUtil;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.common.util.Md5Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public final class BitmapLoader {

    public static Bitmap loadRemoteBitmap(Context context, String url) {
        File cacheDir = new File(context.getCacheDir(), "remote_pic");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        // Pruning runs on every call and before the lookup, so an entry past the age limit is
        // removed here and fetched again below.
        cleanExpiredCache(cacheDir);
        File cachedFile = new File(cacheDir, Md5Util.md5(url));
        String cachedPath = cachedFile.getAbsolutePath();
        Bitmap bitmap = null;
        // A cached file that exists but fails to decode leaves bitmap null, so the code falls
        // through to a fresh download that replaces it.
        if (cachedFile.exists()) {
            bitmap = BitmapFactory.decodeFile(cachedPath);
            LogUtil2.debug("LoginModule.", "Utils.RemoteBitmap", "loadPic from cache : " + cachedPath);
        }
        if (bitmap != null) {
            return bitmap;
        }
        LogUtil2.debug("LoginModule.", "Utils.RemoteBitmap", "loadPic from url begin : " + url);
        String tempPath = cachedFile.getAbsolutePath() + "_temp";
        File tempFile = new File(tempPath);
        try {
            URL picURL = new URL(url);
            URLConnection conn = picURL.openConnection();
            conn.connect();
            InputStream in = conn.getInputStream();
            FileUtil.saveStream(in, tempFile);
        } catch (Exception e) {
            ErrorReporter.errorWithThrowable("Utils.RemoteBitmap", "loadPic from url error : " + e.getMessage(), e);
        }
        // If no temp file was produced, this block is skipped and null is returned.
        if (tempFile.exists()) {
            if (cachedFile.exists()) {
                LogUtil2.debug("LoginModule.", "Utils.RemoteBitmap", "delete org cache file");
                // At this point the old entry is either missing or failed to decode, so removing
                // it costs nothing usable.
                cachedFile.delete();
            }
            try {
                LogUtil2.debug("LoginModule.", "Utils.RemoteBitmap", "copy tempFile to cacheFile");
                // These checks throw into the catch below, which then falls back to a rename
                // instead of a copy.
                if (!tempFile.exists()) {
                    throw new FileNotFoundException("Source '" + tempFile + "' does not exist");
                }
                if (tempFile.isDirectory()) {
                    throw new IOException("Source '" + tempFile + "' exists but is a directory");
                }
                if (tempFile.getCanonicalPath().equals(cachedFile.getCanonicalPath())) {
                    throw new IOException("Source '" + tempFile + "' and destination '" + cachedFile + "' are the same");
                }
                if (cachedFile.getParentFile() != null && !cachedFile.getParentFile().exists() &&
                    !cachedFile.getParentFile().mkdirs()) {
                    throw new IOException("Destination '" + cachedFile + "' directory cannot be created");
                }
                if (cachedFile.exists() && !cachedFile.canWrite()) {
                    throw new IOException("Destination '" + cachedFile + "' exists but is read-only");
                }
                FileUtil.copyFile(tempFile, cachedFile);
            } catch (Exception e) {
                ErrorReporter.errorWithThrowable("Utils.RemoteBitmap", "", e);
                // Fallback when the copy is refused or fails. The rename's result is not checked,
                // so the decode below may still yield null.
                tempFile.renameTo(cachedFile);
            }

            // This only schedules removal for when the VM exits; the temp file is not deleted now.
            tempFile.deleteOnExit();

            // Decodes from the cache path, not the temp path, so the result reflects whichever of
            // copy or rename took effect.
            bitmap = BitmapFactory.decodeFile(cachedPath);
        }

        return bitmap;
    }

    // Deletes cached files older than seven days.
    private static void cleanExpiredCache(File cacheFolder) {
        File[] files = cacheFolder.listFiles();
        long current = System.currentTimeMillis();
        // Directories are skipped. Example: a file modified eight days ago fails the age test and
        // is deleted, while one modified six days ago is kept.
        for (int i = 0; i < files.length; i++) {
            File f = files[i];
            if (f.isFile() && f.exists() && f.lastModified() + 604800000L < current) {
                LogUtil2.debug("LoginModule.", "Utils.RemoteBitmap", "delete  cache : " + f);
                f.delete();
            }
        }
    }
}
