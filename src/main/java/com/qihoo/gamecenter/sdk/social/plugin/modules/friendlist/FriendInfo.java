/*
 * One ranked player as filled by FriendListParser, which leaves rank and invited at their
 * defaults.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist;

/**
 * 排行榜中的一个玩家
 */
public final class FriendInfo extends FriendItem {
	public String qid;
	public String phone;
	public String nickname = "";
	public String name = "";
	public String score;
	/** 非空且不为"0"时是我的好友 */
	public String inviteFlag;
	public int rank;
	public boolean invited;
}
