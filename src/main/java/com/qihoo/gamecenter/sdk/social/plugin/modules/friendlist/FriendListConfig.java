/*
 * Holds two constant string tags for the rank list code.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist;

/**
 * 排行列表交给图片加载线程的标记
 */
public final class FriendListConfig {
	public static final String TAG = "GlobalRankList";
	public static final String RANK_LIST_TAG = "FriendRankList";
}
