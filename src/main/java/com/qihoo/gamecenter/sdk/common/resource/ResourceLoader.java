/*
 * Reads single entries from a zip stored in the app's assets and turns image entries into
 * drawables. Each loadBytes call scans the archive from the start, looking for an entry whose name
 * without its last extension equals the decimal id. loadDrawable then decodes those bytes as a
 * bitmap.
 */
package com.qihoo.gamecenter.sdk.common.resource;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.qihoo.gamecenter.sdk.common.util.IoUtils;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 资源包(assets 中的 360sdk_res/resN.dat, 一个 zip)里的图片: 条目名为资源 id 的十进制数加扩展名
 */
public final class ResourceLoader {

	public static Drawable loadDrawable(Context context, String pack, int id) {
		byte[] data = loadBytes(context, pack, id);
		if (data == null) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		// Bytes that cannot be decoded as an image give null rather than an empty drawable.
		return bitmap != null ? new BitmapDrawable(context.getResources(), bitmap) : null;
	}

	public static byte[] loadBytes(Context context, String pack, int id) {
		// Id 0 counts as no resource and never opens the archive.
		if (context == null || id == 0) {
			return null;
		}
		String name = String.valueOf(id);
		ZipInputStream zip = null;
		try {
			zip = new ZipInputStream(context.getAssets().open(pack));
			ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null) {
				String entryName = entry.getName();
				int dot = entryName.lastIndexOf('.');
				// Only the part before the last dot is compared. For id 42, both 42.png and 42
				// match, while 142.png and 42.a.png do not; the first match in archive order wins.
				if (name.equals(dot < 0 ? entryName : entryName.substring(0, dot))) {
					// Reading the ZipInputStream here returns only the current entry's bytes and
					// hits -1 at that entry's end.
					return readAll(zip);
				}
			}
			LogUtil2.warn("CommonModule.", "ResourceLoader", "no resource ", id, " in ", pack);
		} catch (Exception e) {
			LogUtil2.error("CommonModule.", "ResourceLoader", e.toString());
		} finally {
			// Runs on every path, including the early return with a found entry.
			IoUtils.closeQuietly(zip);
		}
		// Null covers a missing entry, which is logged as a warning, and a missing asset or read
		// error, which is logged as an error.
		return null;
	}

	private static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return out.toByteArray();
	}
}
