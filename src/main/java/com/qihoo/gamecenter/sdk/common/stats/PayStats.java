/*
 * Keeps, for each Activity, the payment amount and start time that recordPayStart stores, and
 * turns them into string maps for result events. getPayStats adds the amount and the elapsed
 * milliseconds, and buildReasonMap carries only a failure reason.
 */
package com.qihoo.gamecenter.sdk.common.stats;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 支付统计参数: 支付界面开始时记下金额与时间, 结果事件带上金额、耗时或失败原因
 */
public final class PayStats {
	/**
	 * Weak keys drop an entry once its Activity is collected. WeakHashMap is not synchronized, so
	 * every access locks this map.
	 */
	private static final Map<Activity, long[]> starts = new WeakHashMap<Activity, long[]>();

	private PayStats() {
	}

	/** 支付界面开始: 订单金额(分)与开始时间 */
	public static void recordPayStart(Activity activity, long amount) {
		synchronized (starts) {
			starts.put(activity, new long[] {amount, System.currentTimeMillis()});
		}
	}

	/** 支付成功事件的参数: 金额与从开始到现在的毫秒数 */
	public static Map<String, String> getPayStats(Activity activity) {
		Map<String, String> stats = new HashMap<String, String>();
		long[] start;
		synchronized (starts) {
			start = starts.get(activity);
		}
		if (start != null) {
			stats.put("amount", String.valueOf(start[0]));
			// Reading leaves the entry in place, so repeated reads measure from the same start; a
			// start at 1000 read at 4500 gives "3500".
			stats.put("duration", String.valueOf(System.currentTimeMillis() - start[1]));
		}
		return stats;
	}

	/** 支付失败事件的参数: 原因 */
	public static Map<String, String> buildReasonMap(String reason) {
		Map<String, String> stats = new HashMap<String, String>();
		stats.put("reason", reason);
		return stats;
	}
}
