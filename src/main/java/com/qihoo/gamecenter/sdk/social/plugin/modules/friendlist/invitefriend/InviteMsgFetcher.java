/*
 * Returns an empty string for a null or empty smsText; otherwise returns nickPrefix followed by
 * the text, with a null prefix counting as empty.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.invitefriend;

import android.content.Context;
import android.text.TextUtils;

/**
 * 邀请短信的正文: 游戏给的短信内容, 用户同意时前面带上自己的昵称; 没有内容则不发
 */
public final class InviteMsgFetcher {
	public static String fetchMsg(Context context, String phone, String smsText, String nickPrefix) {
		if (TextUtils.isEmpty(smsText)) {
			return "";
		}
		return (nickPrefix == null ? "" : nickPrefix) + smsText;
	}
}
