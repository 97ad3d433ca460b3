package com.qihoo.gamecenter.sdk.support;

import java.lang.reflect.Field;

/** Drops the plug-in's singletons, which keep the context of an earlier test's application. */
public final class Singletons {
	public static void reset(Class<?>... classes) {
		try {
			for (Class<?> type : classes) {
				Field field = type.getDeclaredField("instance");
				field.setAccessible(true);
				field.set(null, null);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
