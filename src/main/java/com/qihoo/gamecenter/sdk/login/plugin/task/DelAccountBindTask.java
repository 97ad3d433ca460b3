/*
 * Asks the passport server to remove an account binding and returns the raw response, or null when
 * no URL could be built.
 */
package com.qihoo.gamecenter.sdk.login.plugin.task;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.passport.PassportUrl;
import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.login.plugin.wrap.ServerAgentWrap;

import java.util.HashMap;

public final class DelAccountBindTask extends BaseAsyncTask {

	public DelAccountBindTask(Context context) {
		super(context, null);
	}

	@Override
	protected final String runTask(String... data) {
		// Callers must pass at least two strings, qid then account; fewer throws
		// ArrayIndexOutOfBoundsException.
		String qid = data[0];
		String account = data[1];
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", "CommonAccount.delAccountBind");
		params.put("type", "2");
		params.put("qid", qid);
		params.put("account", account);

		String url = PassportUrl.buildPassportUrl(params, AppInfo.getAppKey(context));

		if (url != null) {
			String result = ServerAgentWrap.fetchByUrl(context, url);
			return result;
		}
		return null;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		// The varargs array is cast to String[], so the task must be started with String
		// arguments.
		return runTask((String[]) params);
	}

}
