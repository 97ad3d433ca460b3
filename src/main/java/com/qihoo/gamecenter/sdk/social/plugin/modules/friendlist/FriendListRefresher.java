package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist;

/**
 * 刷新显示中的好友列表: 插件不带好友列表窗口, 无可刷新
 */
public final class FriendListRefresher {
	public static void refresh() {
	}
}
