package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist;

/**
 * 列表中带图片的一项: url 为头像地址, 即图片的key
 */
public class FriendItem {
	public String url;
}
