/*
 * Fetches one friend's profile by qid. fetchInfo builds a signed request from appid, a fresh nonce
 * and the qid, with the current access token as signing parameter and a random key. It then passes
 * the reply and that key to CommonUtils.checkRelationshipResult. execute runs this through
 * LoginRetryHelper on a background thread and formats and renames the data when errno is 0. Other
 * replies pass through unchanged, and a missing reply becomes a 400 error on the main thread.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.qihoo.gamecenter.sdk.common.ActionDispatcher;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.login.plugin.h.LoginUtils;
import com.qihoo.gamecenter.sdk.login.plugin.h.ResponseData;
import com.qihoo.gamecenter.sdk.login.plugin.wrap.ServerAgentWrap;
import com.qihoo.gamecenter.sdk.social.plugin.util.AppKeyUtil;
import com.qihoo.gamecenter.sdk.social.plugin.util.CommonUtils;
import com.qihoo.gamecenter.sdk.social.plugin.util.LoginRetryHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 单个好友的信息: 昵称按通讯录显示, id/face 换成 qid/avatar
 */
public final class SingleFriendInfoTask implements ActionDispatcher.Executable {
	private final String qid;

	// the second argument is not used
	public SingleFriendInfoTask(String qid, String unused) {
		this.qid = qid;
	}

	final ResponseData fetchInfo(Context context, Intent intent) {
		List<LoginUtils.ParamPair> params = new ArrayList<LoginUtils.ParamPair>();
		params.add(new LoginUtils.ParamPair("appid", AppKeyUtil.getAppKey(context, intent)));
		// Each call makes a new nonce and key, so every call of the supplier sends new ones.
		params.add(new LoginUtils.ParamPair("nonce", CommonUtils.generateUuid()));
		params.add(new LoginUtils.ParamPair("qid", qid));
		List<LoginUtils.ParamPair> signParams = new ArrayList<LoginUtils.ParamPair>();
		signParams.add(new LoginUtils.ParamPair("access_token", CurrentUser.getSecondaryExtra()));
		// The same random key goes to buildSignedUrl and checkRelationshipResult, tying the reply
		// check to this request.
		String desKey = CommonUtils.generateRandomHex();
		String url = CommonUtils.buildSignedUrl("http://friends-api.example/9/friend/getinfo?", params, signParams, signParams, desKey);
		String res = ServerAgentWrap.fetchByUrl(context, url);
		LogUtil2.debug("SocialModule.", "Plugin.SingleFriendInfoTask", "url=", url, " result=", res);
		return CommonUtils.checkRelationshipResult("Plugin.SingleFriendInfoTask", context, res, desKey, url);
	}

	@Override
	public final void execute(final Context context, final Intent intent, final IDispatcherCallback callback) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				ResponseData rd = LoginRetryHelper.requestParsedResult(context, new LoginRetryHelper.ParsedResultSupplier() {
					@Override
					public ResponseData get() {
						return fetchInfo(context, intent);
					}
				});
				if (rd == null || rd.json == null) {
					return null;
				}
				JSONObject json = rd.json;
				// Only a successful reply is reshaped; an error reply still reaches the callback
				// as its own JSON.
				if (json.optInt("errno", -1) == 0) {
					CommonUtils.formatUserInfo(context, json);
					CommonUtils.renameUserFields(json.optJSONObject("data"));
				}
				return json.toString();
			}

			@Override
			protected void onPostExecute(String result) {
				if (callback != null) {
					callback.onFinished(result == null ? CommonUtils.buildErrorJson(400, "http request exception") : result);
				}
			}
		}.execute();
	}
}
