/*
 * A background task that fetches forum information for the current app key with an HTTP GET and
 * returns the raw response body as its result; the params passed to request are not used to build
 * the URL.
 */
package com.qihoo.gamecenter.sdk.support.bbs.task;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.task.BaseTask;
import com.qihoo.gamecenter.sdk.common.http.HttpExecutor;
import com.qihoo.gamecenter.sdk.common.util.AppInfo;

/**
 * 访问指定网址，返回论坛信息
 */
public final class ForumTask extends BaseTask {

	private HttpExecutor requester;

	public ForumTask(Context context, Intent intent) {
		super(context, intent);

		requester = HttpExecutor.create(context);
	}

	@Override
	protected String request(String... params) {

		String url = String.format("https://games.vendor.example/mobile/forum.json?app_key=%1$s", AppInfo.getAppKey(context));
		String result = requester.get(url);
		return result;
		
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return request((String[]) params);

	}

}
