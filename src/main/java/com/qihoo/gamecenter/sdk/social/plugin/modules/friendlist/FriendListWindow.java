package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist;

import android.view.Window;

/**
 * 好友列表是否显示在该窗口上: 插件不带好友列表窗口
 */
public final class FriendListWindow {
	public static boolean isShowing(Window window) {
		return false;
	}
}
