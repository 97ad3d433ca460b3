package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist;

/**
 * 好友列表悬浮窗是否在用: 插件不带好友列表窗口
 */
public final class FriendListState {
	public static boolean isActive() {
		return false;
	}
}
