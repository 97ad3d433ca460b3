/*
 * Maps long ids to callbacks so that a callback can travel inside an Intent as a plain number. The
 * receiving activity looks it up again by that id.
 */
package com.qihoo.gamecenter.sdk.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 回调登记表: 回调以唯一 id 经 Intent 的 callback_id 传给容器 Activity
 */
public final class CallbackRegistry {
	/**
	 * Seeded with the current time and incremented before each use, so ids are distinct within the
	 * process; the first id is the start time plus one.
	 */
	private static final AtomicLong nextId = new AtomicLong(System.currentTimeMillis());
	private static final Map<Long, IDispatcherCallback> callbacks = new ConcurrentHashMap<Long, IDispatcherCallback>();

	private CallbackRegistry() {
	}

	public static long register(IDispatcherCallback callback) {
		long id = nextId.incrementAndGet();
		// A null callback still uses up an id but stores nothing, so getCallback returns null and
		// isValidCallback returns false for that id.
		if (callback != null) {
			callbacks.put(id, callback);
		}
		return id;
	}

	public static IDispatcherCallback getCallback(long id) {
		return callbacks.get(id);
	}

	public static boolean isValidCallback(long id) {
		return callbacks.containsKey(id);
	}
}
