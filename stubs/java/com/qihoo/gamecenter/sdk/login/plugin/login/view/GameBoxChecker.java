// Stand-in for the game-box app, which is not part of this plug-in: no version of it supports the account service.
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

public final class GameBoxChecker {
    public static boolean isSupported() {
        return false;
    }
}
