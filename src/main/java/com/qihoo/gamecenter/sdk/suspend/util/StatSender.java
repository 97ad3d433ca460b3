/*
 * Broadcasts a statistics event as an implicit Intent carrying package name and event name as
 * string extras.
 */
package com.qihoo.gamecenter.sdk.suspend.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * 发送统计广播
 */
public final class StatSender {
	
	/**
	 * 发送统计 广播
	 * @param event 事件名称
	 * @param pkgName 包名
	 * @param context 上下文环境
	 */
	public static void sendStat(String event, String pkgName, final Context context) {

		// Nothing is sent unless both strings are non-empty and a context is present.
		if (!TextUtils.isEmpty(pkgName) && !TextUtils.isEmpty(event) && context != null) {
			Intent i = new Intent("360floatsdk.stat.action");
			i.putExtra("360floatsdk.stat.action.param.pkgname", pkgName);
			i.putExtra("360floatsdk.stat.action.param.event", event);
			context.sendBroadcast(i);
		}
	}	
}
