/*
 * Handles banner taps for one MessageWindowManager. Both taps remove the banner first, and a
 * message tap then opens the container activity with the message attached.
 */
package com.qihoo.gamecenter.sdk.support.systemmessage.ui;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessage;

/**
 * 横幅的点击: 点消息打开系统消息列表(2059)并展开这条消息, 点关闭移除横幅
 */
public final class WindowListener {
	private final MessageWindowManager manager;

	public WindowListener(MessageWindowManager manager) {
		this.manager = manager;
	}

	public void onMessageClick(Context context, SystemMessage message) {
		manager.dismiss();
		Intent intent = new Intent();
		intent.setClassName(context, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
		intent.putExtra("function_code", 2059);
		// The list window reads this extra through setExpandMsg, which parses it as JSON, so
		// toString must yield the message JSON.
		intent.putExtra("sysmsg_list_expand_msg", message.toString());
		// Required when an activity is started from a context that is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public void onCloseClick() {
		manager.dismiss();
	}
}
