/*
 * File helpers that report failure as false or null rather than throwing. saveStream does the
 * actual copying, and copyFile and writeFile open an input stream and hand it to saveStream.
 * IOExceptions are logged before the failure value is returned.
 */
package com.qihoo.gamecenter.sdk.common.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件读写
 */
public final class FileUtil {

	/** 把流写入文件, 成功返回 true; 流由调用者关闭 */
	public static boolean saveStream(InputStream in, File file) {
		if (in == null || file == null) {
			return false;
		}
		OutputStream out = null;
		try {
			File parent = file.getParentFile();
			// Missing parent folders are created first; if that fails, opening the output throws
			// and the method returns false.
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			out = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return true;
		} catch (IOException e) {
			LogUtil2.error("CommonModule.", "FileUtil", e.toString());
			return false;
		} finally {
			IoUtils.closeQuietly(out);
		}
	}

	public static boolean copyFile(File from, File to) {
		InputStream in = null;
		try {
			in = new FileInputStream(from);
			return saveStream(in, to);
		} catch (IOException e) {
			LogUtil2.error("CommonModule.", "FileUtil", e.toString());
			return false;
		} finally {
			IoUtils.closeQuietly(in);
		}
	}

	/** 读出整个文件, 失败返回 null */
	public static String readFile(File file, String charset) {
		if (file == null || !file.exists()) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			// The buffer is sized from the current file length. The loop stops at end of stream,
			// so if the file shrank meanwhile only the bytes actually read are decoded.
			byte[] data = new byte[(int) file.length()];
			int off = 0;
			int len;
			while (off < data.length && (len = in.read(data, off, data.length - off)) != -1) {
				off += len;
			}
			// An unsupported charset name raises UnsupportedEncodingException, which is an
			// IOException, so the result is null.
			return new String(data, 0, off, charset);
		} catch (IOException e) {
			LogUtil2.error("CommonModule.", "FileUtil", e.toString());
			return null;
		} finally {
			IoUtils.closeQuietly(in);
		}
	}

	public static boolean writeFile(File file, String text, String charset) {
		if (text == null) {
			return false;
		}
		try {
			// An unknown charset ends in false the same way, before any file is touched.
			return saveStream(new ByteArrayInputStream(text.getBytes(charset)), file);
		} catch (IOException e) {
			LogUtil2.error("CommonModule.", "FileUtil", e.toString());
			return false;
		}
	}

	public static boolean deleteFile(File file) {
		return file != null && file.exists() && file.delete();
	}
}
