/*
 * A page of ranked items; FriendListParser sets only items and count.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist;

import java.util.List;

/**
 * 排行榜的一页
 */
public final class FriendPage {
	public List items;
	public int count;
	public String selfScore = "";
	public String selfRank = "";
	public String countdown = "";
}
