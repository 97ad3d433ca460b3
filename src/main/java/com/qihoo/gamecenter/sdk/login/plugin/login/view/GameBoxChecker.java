package com.qihoo.gamecenter.sdk.login.plugin.login.view;

/**
 * 游戏盒的帐号服务: 游戏盒不属于本插件, 没有可用的版本, 帐号服务连接时跳过这一步
 */
public final class GameBoxChecker {
    public static boolean isSupported() {
        return false;
    }
}
