/*
 * Logs in to the passport server with the username and password given to the constructor and
 * returns the raw server reply. The request asks to skip the captcha and keep the session alive,
 * and it is fetched through ServerAgentWrap with flag 1.
 */
package com.qihoo.gamecenter.sdk.login.plugin.task;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.passport.PassportUrl;
import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.login.plugin.wrap.ServerAgentWrap;

import java.util.HashMap;

public final class LoginRequestTask extends BaseAsyncTask {

	private String username;
	private String password;
	private String fields;

	public LoginRequestTask(Context context, String username, String password) {
		super(context, null);
		this.username = username;
		this.password = password;
		// With fields null, the fields parameter is left out of the request.
		this.fields = null;
	}

	/**
	 * The data arguments are ignored. The result stays null when either credential is empty or no
	 * URL could be built.
	 */
	@Override
	protected final String runTask(String... data) {

		String result = null;

		if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
			String appId = AppInfo.getAppKey(context);
			boolean ignoreCaptcha = true;
			String sc = null;
			String uc = null;
			LogUtil2.debug("LoginModule.", "LoginUtils", "username=" + username);
			LogUtil2.debug("LoginModule.", "LoginUtils", "fields=" + fields);
			LogUtil2.debug("LoginModule.", "LoginUtils", "ignoreCaptcha=" + ignoreCaptcha);
			LogUtil2.debug("LoginModule.", "LoginUtils", "sc=" + sc);
			LogUtil2.debug("LoginModule.", "LoginUtils", "uc=" + uc);
			LogUtil2.debug("LoginModule.", "LoginUtils", "appId=" + appId);
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("method", "UserIntf.login");
			params.put("des", "0");
			params.put("ignore_captcha", "1");
			params.put("is_keep_alive", "1");
			params.put("username", username);
			params.put("password", password);
			if (!TextUtils.isEmpty(fields)) {
				params.put("fields", fields);
			}
			String url = PassportUrl.buildPassportUrl(params, appId);
			if (url != null) {
				result = ServerAgentWrap.fetchByUrlWithFlag(context, url, 1);
			}
		}
		return result;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		// The cast needs the task to be started with String arguments.
		return runTask((String[]) params);
	}
}
