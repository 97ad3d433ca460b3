/*
 * Holds an ItemActionCallback for the rank list whose release does nothing.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist;

/**
 * 排行界面交给列表的玩家信息栏回调, 界面销毁时释放
 */
public final class ActivityListener {
	public static final class ItemActionCallback implements FriendListCallbacks.ItemActionCallback {
		public void release() {
		}
	}
}
