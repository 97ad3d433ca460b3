/*
 * Base for size-limited file caches that store downloads under a directory chosen once per
 * instance: external storage when mounted, otherwise the app's internal cache dir, plus the
 * subclass's subfolder. Files are named after the last segment of their URL. A download is written
 * to name.tmp (getTempPath), then commitTempFile moves it into place, refreshes its timestamp and
 * trims the cache. Lookups through getCachedPath also refresh the timestamp, so trimCache, which
 * deletes the oldest-modified files first, keeps the most recently used ones.
 */
package com.qihoo.gamecenter.sdk.suspend.local.cache.base;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.suspend.util.Logger;
import com.qihoo.gamecenter.sdk.suspend.util.RequestUtil;
import com.qihoo.gamecenter.sdk.common.util.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

public abstract class BaseFileCache {

    protected Context context;
    protected boolean externalStorageMounted = false;
    protected String cacheDir = null;
    protected int maxSizeMb = 10;

    /**
     * getMaxSizeMb and getSubDirName (through resolveCacheDir) run inside this constructor, before
     * any subclass constructor body; the shown subclasses return constants, so their values are
     * ready here. maxSizeMb is set before trimCache reads it.
     */
    public BaseFileCache(Context context) {
        this.context = context;
        this.maxSizeMb = getMaxSizeMb();
        trimCache(resolveCacheDir());
    }

    /**
     * Returns null without a context; otherwise the first call fixes cacheDir and later calls
     * reuse it, so the mount state is read only once per instance.
     */
    private String resolveCacheDir() {
        String dir = null;
        if (context == null) {
            return null;
        }
        if (!TextUtils.isEmpty(cacheDir)) {
            dir = cacheDir;
        } else {
            externalStorageMounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
            if (externalStorageMounted) {
                File file = Environment.getExternalStorageDirectory();
                cacheDir = file.toString() + "/examplesdk/.cache";
            } else {
                cacheDir = context.getCacheDir().toString();
            }
            String subDirName = getSubDirName();
            if (!TextUtils.isEmpty(subDirName)) {
                cacheDir += "/" + subDirName;
            }
            File cacheDirFile = new File(cacheDir);
            cacheDirFile.mkdirs();
            RequestUtil.setFilePermissions(cacheDir);
            dir = cacheDir;
        }
        return dir;
    }

    /**
     * Returns the full path only if the file already exists, touching it first; any exception is
     * printed and yields null.
     */
    private String findExistingFile(String fileName) {
        String path = null;
        try {
            if (!TextUtils.isEmpty(fileName)) {
                String candidate = resolveCacheDir() + "/" + fileName;
                if (new File(candidate).exists()) {
                    touch(candidate);
                    path = candidate;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    public static String getFileName(String url) {
        String[] parts = url.split("/");
        String fileName = parts[parts.length - 1];
        return fileName;
    }

    /**
     * Sets the modification time to now, which is the recency key trimCache sorts by.
     */
    private static void touch(String path) {
        if (!TextUtils.isEmpty(path)) {
            try {
                File file = new File(path);
                file.setLastModified(System.currentTimeMillis());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Removes the oldest files once the cache is over its size limit or free space is low
    private boolean trimCache(String dir) {
        if (TextUtils.isEmpty(dir)) {
            return false;
        }
        File rootDir = new File(dir);
        File[] files = rootDir.listFiles();
        if ((files == null) || (files.length <= 0)) {
            return true;
        }
        // Sums file sizes in bytes; trimming starts when the total passes maxSizeMb MB (100 MB is
        // 104857600 bytes) or when fewer than 10 MB stay free.
        int size = 0;
        for (int i = 0; i < files.length; i++) {
            size = (int) (size + files[i].length());
        }
        if ((size > this.maxSizeMb * 1024 * 1024) || (10 > getAvailableSpaceMb())) {
            // The removal target is 40% of the files plus one, truncated: 10 files give (int)5.0 =
            // 5, and because the loop runs while count <= 5 it deletes the six oldest.
            int countRemove = (int) (0.4 * files.length + 1.0);
            Comparator comparator = new BaseFileCache.ModifiedTimeComparator();
            // Sorting with ModifiedTimeComparator puts the oldest-modified files first.
            Arrays.sort(files, comparator);
            int count = 0;
            for (int i = 0; (count <= countRemove) && (i < files.length); i++) {
                if (files[i] == null) {
                } else {
                    Logger.logDebug("LocalBaseFileCache", "removeCache delete=" + files[i].getName());
                    files[i].delete();
                    files[i] = null;
                    count++;
                }
            }
            for (int i = 0; i < files.length; i++) {
                if ((files[i] != null) && (files[i].length() <= 0L)) {
                    files[i].delete();
                    files[i] = null;
                }
            }
        }
        // Reports whether free space on the storage volume now exceeds the size limit in MB.
        return getAvailableSpaceMb() > this.maxSizeMb;
    }

    private final class ModifiedTimeComparator
            implements Comparator {

        @Override
        public final int compare(Object o1, Object o2) {
            File file1 = (File) o1;
            File file2 = (File) o2;
            // Orders by lastModified ascending: an earlier time gives -1, a later one gives 1, and
            // equal times give 0.
            return file1.lastModified() <= file2.lastModified() ? file1.lastModified() == file2.lastModified() ? 0 : -1 : 1;
        }
    }

    /**
     * Free space of the volume holding the cache, in whole MB: for example, 4096-byte blocks times
     * 2560 free blocks is 10485760 bytes, which is 10 MB. Returns 0 when cacheDir is unset, the
     * context is null or StatFs fails, which counts as low space in the callers' 10 MB checks.
     */
    private long getAvailableSpaceMb() {
        long availableSpace = 0;
        if ((!TextUtils.isEmpty(cacheDir)) && (context != null)) {
            try {
                File path;
                if (this.externalStorageMounted) {
                    path = Environment.getExternalStorageDirectory();
                } else {
                    path = Environment.getDataDirectory();
                }
                StatFs stat = new StatFs(path.getPath());
                double blockSize = stat.getBlockSize();
                double availableBlocks = stat.getAvailableBlocks();
                availableSpace = (long) (blockSize * availableBlocks / 1048576.0D);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return availableSpace;
    }

    public final String getCachedPath(String path) {
        String filePath = null;
        if (!TextUtils.isEmpty(path)) {
            String fileName = getFileName(path);
            filePath = findExistingFile(fileName);
        }
        return filePath;
    }

    /**
     * Gives cacheDir/name.tmp for the URL's last segment; this is the name commitTempFile expects
     * to find for the same file name.
     */
    public final String getTempPath(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String cacheDir = resolveCacheDir();
        String[] parts = url.split("/");
        return cacheDir + "/" + parts[(parts.length - 1)] + ".tmp";
    }

    /**
     * Takes a bare file name, not a URL, and moves dir/name.tmp to dir/name. Returns the final
     * path, or null when the name is empty, fewer than 10 MB are free, or any IOException occurs.
     */
    public final String commitTempFile(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            long availableSpaceMb = getAvailableSpaceMb();
            if (10 > availableSpaceMb) {
                return null;
            }
            String dstPath = resolveCacheDir() + "/" + filePath;
            try {
                String tempFileName = null;
                if (TextUtils.isEmpty(filePath)) {
                    tempFileName = null;
                } else {
                    tempFileName = resolveCacheDir() + "/" + filePath + ".tmp";
                }
                File tempFile = new File(tempFileName);
                File destFile = new File(dstPath);
                // An existing destination is deleted first so the rename can replace an older
                // copy.
                if (destFile.exists()) {
                    destFile.delete();
                }
                if (!tempFile.exists())
                    throw new FileNotFoundException("Source '" + tempFile + "' does not exist");
                if (tempFile.isDirectory()) {
                    throw new IOException("Source '" + tempFile + "' is a directory");
                }
                if (destFile.exists())
                    throw new IOException("Destination '" + destFile + "' already exists");
                if (destFile.isDirectory()) {
                    throw new IOException("Destination '" + destFile + "' is a directory");
                }
                // When rename fails (for example across volumes), the checks below either report
                // why or fall back to copy-then-delete; if the temp file cannot be deleted after
                // copying, the copy is removed so no half-committed pair remains.
                if (!tempFile.renameTo(destFile)) {
                    if (!tempFile.exists()) {
                        throw new FileNotFoundException("Source '" + tempFile + "' does not exist");
                    }
                    if (tempFile.isDirectory()) {
                        throw new IOException("Source '" + tempFile + "' exists but is a directory");
                    }
                    if (tempFile.getCanonicalPath().equals(destFile.getCanonicalPath())) {
                        throw new IOException("Source '" + tempFile + "' and destination '" + destFile + "' are the same");
                    }
                    if ((destFile.getParentFile() != null) && (!destFile.getParentFile().exists()) && (!destFile.getParentFile().mkdirs())) {
                        throw new IOException("Destination '" + destFile + "' directory cannot be created");
                    }
                    if ((destFile.exists()) && (!destFile.canWrite())) {
                        throw new IOException("Destination '" + destFile + "' exists but is read-only");
                    }
                    FileUtil.copyFile(tempFile, destFile);
                    if (!tempFile.delete()) {
                        FileUtil.deleteFile(destFile);
                        throw new IOException("Failed to delete original file '" + tempFile + "' after copy to '" + destFile + "'");
                    }
                }
                tempFile.delete();
                // Touching marks the new file as newest, so the trim that follows removes older
                // files before it.
                touch(dstPath);
                trimCache(resolveCacheDir());
                return dstPath;
            } catch (IOException e) {
                Logger.logException("LocalBaseFileCache", e);
            }
        }
        return null;
    }

    protected abstract int getMaxSizeMb();

    protected abstract String getSubDirName();
}
