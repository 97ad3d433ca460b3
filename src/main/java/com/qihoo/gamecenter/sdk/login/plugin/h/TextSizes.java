/*
 * Holds shared font sizes for the login UI as mutable statics. They start as fixed unscaled
 * values, and applyScale replaces each one with LoginUtils.scaleValue for the given Activity, once
 * per process. Code that reads a size before that call gets the unscaled number.
 */
package com.qihoo.gamecenter.sdk.login.plugin.h;

import android.app.Activity;

public class TextSizes {
    //字体常多尺寸
    public static float size24 = 24.0f;
    public static float size22 = 22.0f;
    public static float size20 = 20.0f;
    public static float size18 = 18.0f;
    public static float size17 = 17.0f;
    public static float size16Point7 = 16.7f;
    public static float size16 = 16.0f;
    public static float size13Point3 = 13.3f;
    public static float size12 = 12.0f;
    public static float size14 = 14.0f;
    public static float size15 = 15.0f;
    public static float size14Point7 = 14.7f;
    public static float size36 = 36.0f;

    public static boolean enabledA = false;

    public static boolean enabledB = false;

    //支持类型
    public static boolean socialEnabled = "SOCIAL_PAY".toUpperCase().contains("SOCIAL");
    /**
     * Both flags test the constant "SOCIAL_PAY", so this one and socialEnabled above are both
     * true.
     */
    public static boolean payEnabled = "SOCIAL_PAY".toUpperCase().contains("PAY");

    private static boolean scaled = false;

    /**
     * 按当前Activity缩放字体尺寸，只执行一次
     */
    public static void applyScale(Activity activity) {
        if (scaled) {
            return;
        }

        // The flag is set before scaling, so later calls return at once even with a different
        // Activity. Scaling always starts from the literal base values, not from the current
        // fields.
        scaled = true;
        size24 = LoginUtils.scaleValue(activity, 24.0f);
        size22 = LoginUtils.scaleValue(activity, 22.0f);
        size20 = LoginUtils.scaleValue(activity, 20.0f);
        size18 = LoginUtils.scaleValue(activity, 18.0f);
        size17 = LoginUtils.scaleValue(activity, 17.0f);
        size16Point7 = LoginUtils.scaleValue(activity, 16.7f);
        size16 = LoginUtils.scaleValue(activity, 16.0f);
        size13Point3 = LoginUtils.scaleValue(activity, 13.3f);
        size12 = LoginUtils.scaleValue(activity, 12.0f);
        size14 = LoginUtils.scaleValue(activity, 14.0f);
        size15 = LoginUtils.scaleValue(activity, 15.0f);
        size14Point7 = LoginUtils.scaleValue(activity, 14.7f);
        size36 = LoginUtils.scaleValue(activity, 36.0f);
    }
}
