package com.qihoo.gamecenter.sdk.suspend.util;

import android.util.Log;

/**
 * 日志记录类
 */
public final class Logger {

	
	/**
	 * 开启debug模式，开启debug模式将会打印Log，生产环境
	 * 请务必将此变量置为false。
	 */
	public static boolean debug = false;
	
	/**
	 * 输出Log，仅在Debug模式下打印
	 * @param tag 标签
	 * @param err Error对象
	 */
	public static void logError(String tag,Error err) {
		if (debug) {
			err.printStackTrace();
			Log.e(tag, "err: "+err.toString());
		}
	}
	
	/**
	 * 输出Exception，Debug模式下打印
	 * @param tag 标签
	 * @param err Exception对象
	 */
	public static void logException(String tag,Exception err) {
		if (debug) {
			err.printStackTrace();
			Log.w(tag, "ex: "+err.toString());
		}
	}
	
	/**
	 * debug输出log
	 * @param tag 标签
	 * @param msg 日志内容
	 */
	public static void logDebug(String tag,String msg) {
		if (debug) {
			Log.d(tag, msg);
		}
	}
}
