/*
 * A vertical panel, hidden at first, that shows one grey line "name  (ID: qid)". bind and reset
 * only forward to show and clear, and the intent and callback arguments are ignored.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.LinearLayout;

import com.qihoo.gamecenter.sdk.social.plugin.util.CommonUtils;
import com.qihoo.gamecenter.sdk.social.plugin.util.SocialLoginBase;

/**
 * 排行列表中点选一行后展开的玩家信息栏
 */
public final class UserInfoView extends LinearLayout {
	private final TextView infoText;

	public UserInfoView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setBackgroundColor(Color.parseColor("#fff6ec"));
		int pad = CommonUtils.scaleByDensity(context, 10);
		setPadding(pad, pad, pad, pad);
		// Nothing in this class changes the visibility, so it stays GONE until the owner shows it.
		setVisibility(GONE);
		infoText = new TextView(context);
		infoText.setTextColor(Color.parseColor("#ff666666"));
		infoText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, SocialLoginBase.SUB_TEXT_SIZE);
		addView(infoText);
	}

	public void showUserInfo(Intent intent, String qid, String name, FriendListCallbacks.ItemActionCallback callback) {
		// For example, name "Tom" and qid "42" give "Tom  (ID: 42)"; a null name shows as "null".
		infoText.setTextOptimized(name + "  (ID: " + qid + ")");
	}

	public void clearUserInfo() {
		infoText.setTextOptimized("");
	}

	public void bind(Intent intent, String qid, String name, FriendListCallbacks.ItemActionCallback callback) {
		showUserInfo(intent, qid, name, callback);
	}

	public void reset() {
		clearUserInfo();
	}
}
