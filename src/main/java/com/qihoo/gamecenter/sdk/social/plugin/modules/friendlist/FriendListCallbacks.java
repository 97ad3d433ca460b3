/*
 * Holds the ItemActionCallback interface, which declares no methods and serves only as a type.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist;

/**
 * 排行列表展开的玩家信息栏的回调
 */
public final class FriendListCallbacks {
	public interface ItemActionCallback {
	}
}
