/*
 * Sends a passport request to change the user name to the value set by setUsername and returns the
 * raw reply. The data arguments are ignored, so setUsername must be called before the task runs.
 */
package com.qihoo.gamecenter.sdk.login.plugin.task;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.http.HttpExecutor;
import com.qihoo.gamecenter.sdk.common.passport.PassportUrl;
import com.qihoo.gamecenter.sdk.common.util.AppInfo;

import java.util.HashMap;

public final class ModifyNickNameTask extends BaseAsyncTask {

	private HttpExecutor httpExecutor;

	public ModifyNickNameTask(Context context, Intent intent) {
		super(context, intent);
		httpExecutor = HttpExecutor.create(context);
	}

	public final HttpExecutor getParser() {
		return httpExecutor;
	}

	@Override
	protected final String runTask(String... data) {
		String username = getUsername();

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("username", username);
		params.put("method", "UserIntf.modifyUserName");

		String url = PassportUrl.buildPassportUrl(params,
				AppInfo.getAppKey(context));

		String result = null;

		HttpExecutor parser = httpExecutor;
		// The current user's cookies are assigned to the shared executor on each run, replacing
		// any set before.
		parser.cookies = CurrentUser.getCookies();
		result = parser.get(url);
		return result;
	}

	private String username;

	public final String getUsername() {
		return username;
	}

	public final void setUsername(String username) {
		this.username = username;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		// The cast needs the task to be started with String arguments.
		return runTask((String[]) params);
	}
}
