/*
 * Calls a method by name on an object through reflection, lifting access checks so private methods
 * can be invoked too.
 */
package com.qihoo.gamecenter.sdk.common.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class MethodUtil {
    public static Object invokeMethod(Object obj, String str, Class[] clsArr, Object[] objArr) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Class cls = obj.getClass();
        // Only the object's runtime class is searched, not its superclasses; lookup and invocation
        // errors propagate to the caller.
        Method declaredMethod = cls.getDeclaredMethod(str, clsArr);
        declaredMethod.setAccessible(true);
        LogUtil2.debug("CommonModule.", "MethodUtil", "objectCall=", cls.getName(), "->", str, " CALLED");
        return declaredMethod.invoke(obj, objArr);
    }
}
