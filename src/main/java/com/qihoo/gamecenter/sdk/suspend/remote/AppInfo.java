/*
 * Carries the package name of the game that shows the icon.
 */
package com.qihoo.gamecenter.sdk.suspend.remote;

/**
 * 显示浮标的游戏
 */
public final class AppInfo {
	public String packageName;
}
