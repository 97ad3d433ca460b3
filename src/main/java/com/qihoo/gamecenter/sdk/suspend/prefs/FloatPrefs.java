/*
 * Reads and writes float SDK settings in one SharedPreferences file, float_sdk_share_preference,
 * opened with mode 0 (MODE_PRIVATE). Each setter uses commit, which writes synchronously and,
 * where the result is returned, reports whether the write succeeded. FloatWindowManager also opens
 * this file directly for per-item flags and the game-union version code.
 */
package com.qihoo.gamecenter.sdk.suspend.prefs;

import android.annotation.SuppressLint;
import android.content.Context;

@SuppressLint({"WorldReadableFiles", "InlinedApi", "WorldWriteableFiles"})
public final class FloatPrefs {

    /**
     * 获取是否显示浮标标识
     * key:flag_is_show_float
     */
    public static String getFlagIsShowFloat(Context ctx) {
        // Only this getter tolerates a null context, returning an empty string; the other methods
        // dereference it directly.
        if (null == ctx) {
            return "";
        } else {
            return ctx.getSharedPreferences("float_sdk_share_preference", 0).getString("flag_is_show_float", "");
        }
    }

    /**
     * 设置是否显示浮标标识
     */
    public static void setFlagIsShowFloat(Context ctx, String value) {
        ctx.getSharedPreferences("float_sdk_share_preference", 0).edit().putString("flag_is_show_float", value).commit();
    }

    /**
     * 设置布尔值
     */
    public static boolean setBooleanValue(Context ctx, String key, boolean value) {
        // Writes any boolean key; FloatWindowManager reads per-entry visibility from this file
        // under the entry's key, defaulting to true.
        return ctx.getSharedPreferences("float_sdk_share_preference", 0).edit().putBoolean(key, value).commit();
    }

    /**
     * 设置游戏联运标识
     * key com.qihoo.gameunion
     */
    public static boolean setGameUnion(Context ctx, boolean value) {
        return ctx.getSharedPreferences("float_sdk_share_preference", 0).edit().putBoolean("com.qihoo.gameunion", value).commit();
    }

    /**
     * 设置游戏联运versionCode
     * key com.qihoo.gameunion_verson_code
     */
    public static void setGameUnionVersionCode(Context ctx, String value) {
        // Stored as a string; FloatWindowManager sends it unchanged as the gameunionv request
        // parameter, or an empty string when it is unset.
        ctx.getSharedPreferences("float_sdk_share_preference", 0).edit().putString("com.qihoo.gameunion_verson_code", value).commit();
    }

    /**
     * 获取游戏联运标识
     * key com.qihoo.gameunion
     */
    public static boolean getGameUnion(Context ctx) {
        // Defaults to false when never set, in which case FloatWindowManager shows every menu
        // entry.
        return ctx.getSharedPreferences("float_sdk_share_preference", 0).getBoolean("com.qihoo.gameunion", false);
    }

    /**
     * 获取需要被隐藏浮标的app包名
     */
    public static String getHideFloatShowOnGames(Context ctx) {
        // Defaults to ":" when unset.
        return ctx.getSharedPreferences("float_sdk_share_preference", 0).getString("flag_hidde_floatshow_on_games", ":");
    }

    /**
     * 设置登录内容
     */
    public static boolean setLoginedContent(Context ctx, String value) {
        return ctx.getSharedPreferences("float_sdk_share_preference", 0).edit().putString("logined_content", value).commit();
    }

    /**
     * 获取登录内容
     */
    public static String getLoginedContent(Context ctx) {
        return ctx.getSharedPreferences("float_sdk_share_preference", 0).getString("logined_content", "");
    }
}
