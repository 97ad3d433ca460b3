package com.qihoo.gamecenter.sdk.support;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/** Drops the plug-in's singletons (static fields), which keep the context of an earlier test's application. */
public final class Singletons {
	public static void reset(Class<?>... classes) {
		try {
			for (Class<?> type : classes) {
				for (Field field : type.getDeclaredFields()) {
					int modifiers = field.getModifiers();
					if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && !field.getType().isPrimitive()) {
						field.setAccessible(true);
						field.set(null, null);
					}
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
