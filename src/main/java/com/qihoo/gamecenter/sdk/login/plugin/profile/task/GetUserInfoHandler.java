/*
 * Fetches the signed-in user's account info on a background thread and hands the reply string to
 * the dispatcher callback. doInBackground returns an error JSON when no login user id is stored;
 * otherwise it fetches the account-info URL built for that id. onPostExecute then checks that the
 * reply parses and carries an int errno, logs nickname and head_pic on success, and otherwise
 * replaces the reply with a 400 error.
 */
package com.qihoo.gamecenter.sdk.login.plugin.profile.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.ActionDispatcher;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.login.plugin.h.AppIdResolver;
import com.qihoo.gamecenter.sdk.login.plugin.h.LoginUtils;
import com.qihoo.gamecenter.sdk.login.plugin.h.PluginPrefs;
import com.qihoo.gamecenter.sdk.login.plugin.profile.ProfileUtils;
import com.qihoo.gamecenter.sdk.login.plugin.wrap.ServerAgentWrap;

import org.json.JSONException;
import org.json.JSONObject;

public final class GetUserInfoHandler implements ActionDispatcher.Executable {
	
	/**
	 * Prefs lookup, URL building and the fetch all use this constructor context; the context
	 * argument of execute is not read.
	 */
	Context context;
	
	public GetUserInfoHandler(Context context) {
		this.context = context;
	}
	
	@Override
	public void execute(final Context context, final Intent intent, final IDispatcherCallback callback) {
		LogUtil2.debug(LOG_TAG, TAG,"begin GetUserInfoTask... ");
		(new AsyncTask() {
			@Override
			protected Object doInBackground(Object[] args) {
				String result = "";
				String loginUid = PluginPrefs.readPluginString(GetUserInfoHandler.this.context, "gamecenter_sdk_plugin_key_qid");
				// Without a stored user id no request is sent, and error 4001 is returned. It then
				// goes through the same parsing in onPostExecute as a server reply.
				if (TextUtils.isEmpty(loginUid)) {
					result = LoginUtils.buildErrorJson(4001, "sdk user is not login");
					
				} else {
					AppIdResolver.resolveSdkVersion(intent);
			    	String url = ProfileUtils.buildAccountInfoUrl(GetUserInfoHandler.this.context, loginUid, "q");
			    	result = ServerAgentWrap.fetchByUrl(GetUserInfoHandler.this.context, url);
				}
				
				return result;
			}
			
			@Override
			protected void onPostExecute(Object result) {
				String ret = (String) result;
				LogUtil2.debug(LOG_TAG, TAG,"GetUserInfoTask result is" + ret);
				// An empty result becomes error 400. A non-empty result without an int errno, or
				// with errno 0 but no data object, throws JSONException and also becomes 400.
				if (!TextUtils.isEmpty(ret)) {
					try {
						JSONObject jsonObject = new JSONObject(ret);
						int errno = jsonObject.getInt("errno");
						LogUtil2.debug(LOG_TAG, TAG,"result  is " + ret);
						LogUtil2.debug(LOG_TAG, TAG,"errno  is " + errno);
						
						// Nickname and head_pic are only logged here. The callback always receives
						// the whole reply string, unchanged whenever it parses.
						if (errno == 0) {
							JSONObject data = jsonObject.getJSONObject("data");
							if (data != null) {
								String nickname = data.optString("nickname", null);
								String headPic = data.optString("head_pic", null);
								LogUtil2.debug(LOG_TAG, TAG,"GetUserInfoTask nickname  is ", nickname);
								LogUtil2.debug(LOG_TAG, TAG,"GetUserInfoTask head_pic  is ", headPic);
							}
						}
						
					} catch (JSONException e) {
						ret = LoginUtils.buildErrorJson(400, "http request exception");
					}
				} else {
					ret = LoginUtils.buildErrorJson(400, "http request exception");
				}
				
				callback.onFinished(ret);
			}
			
		}).execute(new Void[] {});
	}
	
	private static final String LOG_TAG = "LoginModule.";
	
	private static final String TAG = "Plugin.Profile.GetUserInfoTask";
	
}
