/*
 * These are mutable static values copied from TextSizes when this class is first initialised.
 * Later changes to TextSizes do not reach these fields, and since none is final, any code may
 * reassign them.
 */
package com.qihoo.gamecenter.sdk.login.plugin.core;

import com.qihoo.gamecenter.sdk.login.plugin.h.TextSizes;

/**
 * 插件的模块配置与公共字号, 社交模块通过 SocialLoginBase 读取
 */
public class LoginPluginBase {
    /** 插件是否带有支付模块 */
    public static boolean hasPayModule = TextSizes.payEnabled;

    public static float TEXT_SIZE_TITLE = TextSizes.size18;
    public static float TEXT_SIZE_TIP = TextSizes.size14;
    public static float TEXT_SIZE_NOTE = TextSizes.size12;
    public static float NAME_TEXT_SIZE = TextSizes.size15;
    public static float SUB_TEXT_SIZE = TextSizes.size13Point3;
    public static float TAB_TEXT_SIZE = TextSizes.size16;
    public static float RANK_TEXT_SIZE = TextSizes.size14;
}
