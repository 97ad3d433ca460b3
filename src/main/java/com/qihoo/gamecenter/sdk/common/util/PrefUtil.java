/*
 * Static helpers that read and write typed values in the default SharedPreferences through one
 * lazily built PrefHolder. Each write opens an editor, sets one key and commits before returning.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class PrefUtil {
    private static PrefHolder holder = null;

    private static PrefHolder getHolder(Context context) {
        // The holder is built once, from the application context of the first caller; later calls
        // reuse it whatever context they pass.
        if (holder == null) {
            holder = new PrefHolder(context.getApplicationContext());
        }
        return holder;
    }

    public static long getLong(Context context, String key, long defaultValue) {
        return getHolder(context).prefs.getLong(key, defaultValue);
    }

    public static String getString(Context context, String key) {
        return getStringWithDefault(context, key, null);
    }

    public static String getStringWithDefault(Context context, String key, String defaultValue) {
        return getHolder(context).prefs.getString(key, defaultValue);
    }

    /**
     * A missing key reads as true, not false.
     */
    public static boolean getBoolean(Context context, String key) {
        return getHolder(context).prefs.getBoolean(key, true);
    }

    /**
     * Missing keys read as 0 here and in getLongOrZero, and getString returns null for them.
     * Reading a key stored under another type throws ClassCastException.
     */
    public static int getInt(Context context, String key) {
        return getHolder(context).prefs.getInt(key, 0);
    }

    public static long getLongOrZero(Context context, String key) {
        return getLong(context, key, 0L);
    }

    public static void putInt(Context context, String key, int value) {
        SharedPreferences.Editor edit = getHolder(context).prefs.edit();
        edit.putInt(key, value);
        // commit writes to disk on the calling thread and blocks until the write finishes.
        edit.commit();
    }

    public static void putString(Context context, String key, String value) {
        SharedPreferences.Editor edit = getHolder(context).prefs.edit();
        edit.putString(key, value);
        edit.commit();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor edit = getHolder(context).prefs.edit();
        edit.putBoolean(key, value);
        edit.commit();
    }

    public static void putLong(Context context, String key, long value) {
        SharedPreferences.Editor edit = getHolder(context).prefs.edit();
        edit.putLong(key, value);
        edit.commit();
    }
}
