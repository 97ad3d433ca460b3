/*
 * Connects the system-message list task to the dispatcher. It reads dir and last_id from the
 * intent, runs the HTTP task for the current user, and turns the result object into a JSON string
 * for the callback. When no result arrives, the callback still gets JSON holding only errno.
 */
package com.qihoo.gamecenter.sdk.support.action;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.ActionDispatcher;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.task.HttpAsyncTask;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 取系统消息列表交给调用方(功能码 2052): extras last_id (默认从最新一条起) 与 dir (默认 1, 更早的消息);
 * 结果 {errno, more, unread, msgs[]}
 */
public final class MessageListTask implements ActionDispatcher.Executable {

	/**
	 * execute receives its own context, so the constructor keeps nothing.
	 */
	public MessageListTask(Context context) {
	}

	@Override
	public void execute(Context context, Intent intent, final IDispatcherCallback callback) {
		// A null intent leaves both values null, and dir then defaults to "1" below.
		String dir = intent == null ? null : intent.getStringExtra("dir");
		String lastId = intent == null ? null : intent.getStringExtra("last_id");
		new com.qihoo.gamecenter.sdk.support.systemmessage.task.MessageListTask(context, new HttpAsyncTask.ResponseCallback() {
			@Override
			public void onResponse(int errorNo, String errorMsg, Object content) {
				com.qihoo.gamecenter.sdk.support.systemmessage.task.MessageListTask.MessageListResult result =
						(com.qihoo.gamecenter.sdk.support.systemmessage.task.MessageListTask.MessageListResult) content;
				JSONObject json = new JSONObject();
				try {
					// Without a result, errno is the task's error number, or -1 when that number
					// is 0; for example, errorNo 0 with no content gives -1.
					json.put("errno", result == null ? (errorNo != 0 ? errorNo : -1) : result.errorCode);
					if (result != null) {
						JSONArray msgs = new JSONArray();
						for (Object message : result.messages) {
							// Each message's toString is parsed back as JSON. A message that is
							// not valid JSON throws here, and the catch leaves errno without more,
							// unread or msgs.
							msgs.put(new JSONObject(message.toString()));
						}
						json.put("more", result.hasMore ? 1 : 0).put("unread", result.unreadCount).put("msgs", msgs);
					}
				} catch (Exception e) {
					LogUtil2.error("SupportModule.", "MessageListTask", e.toString());
				}
				if (callback != null) {
					callback.onFinished(json.toString());
				}
			}
		}).execute(new String[] {CurrentUser.getUserId(), lastId, TextUtils.isEmpty(dir) ? "1" : dir});
	}
}
