/*
 * Turns a rank list reply into a FriendPage of FriendInfo items, trying a second key for each
 * field the reply may name differently.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 排行榜回复 {errno, data:{data:[...]}} 解析为一页玩家; 出错或没有玩家时为null
 */
public final class FriendListParser {
	public static FriendPage parse(Context context, String json) {
		try {
			JSONObject res = new JSONObject(json);
			if (res.optInt("errno", -1) != 0) {
				return null;
			}
			JSONArray array = res.getJSONObject("data").optJSONArray("data");
			// An empty list is treated like an error, so callers get null in both cases.
			if (array == null || array.length() == 0) {
				return null;
			}
			List items = new ArrayList();
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				FriendInfo info = new FriendInfo();
				// Each field falls back to a second key and then to "": qid comes from id, else
				// from qid. phone stays null when its key is absent.
				info.qid = item.optString("id", item.optString("qid", ""));
				info.nickname = item.optString("nick", item.optString("name", ""));
				info.name = info.nickname;
				info.score = item.optString("score", "0");
				info.url = item.optString("face", item.optString("avatar", ""));
				info.phone = item.has("phone") ? item.optString("phone") : null;
				info.inviteFlag = item.optString("isfriend", "");
				items.add(info);
			}
			FriendPage page = new FriendPage();
			page.items = items;
			page.count = items.size();
			return page;
		} catch (Exception e) {
			return null;
		}
	}
}
