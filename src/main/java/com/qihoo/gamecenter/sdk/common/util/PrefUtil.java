package com.qihoo.gamecenter.sdk.common.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class PrefUtil {
    private static PrefHolder holder = null;

    private static PrefHolder getHolder(Context context) {
        if (holder == null) {
            holder = new PrefHolder(context.getApplicationContext());
        }
        return holder;
    }

    public static long getLong(Context context, String str, long j) {
        return getHolder(context).prefs.getLong(str, j);
    }

    public static String getString(Context context, String str) {
        return getStringWithDefault(context, str, null);
    }

    public static String getStringWithDefault(Context context, String str, String str2) {
        return getHolder(context).prefs.getString(str, str2);
    }

    public static boolean getBoolean(Context context, String str) {
        return getHolder(context).prefs.getBoolean(str, true);
    }

    public static int getInt(Context context, String str) {
        return getHolder(context).prefs.getInt(str, 0);
    }

    public static long getLongOrZero(Context context, String str) {
        return getLong(context, str, 0L);
    }

    public static void putInt(Context context, String str, int i) {
        SharedPreferences.Editor edit = getHolder(context).prefs.edit();
        edit.putInt(str, i);
        edit.commit();
    }

    public static void putString(Context context, String str, String str2) {
        SharedPreferences.Editor edit = getHolder(context).prefs.edit();
        edit.putString(str, str2);
        edit.commit();
    }

    public static void putBoolean(Context context, String str, boolean z) {
        SharedPreferences.Editor edit = getHolder(context).prefs.edit();
        edit.putBoolean(str, z);
        edit.commit();
    }

    public static void putLong(Context context, String str, long j) {
        SharedPreferences.Editor edit = getHolder(context).prefs.edit();
        edit.putLong(str, j);
        edit.commit();
    }
}
