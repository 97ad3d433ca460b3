/*
 * Uploads a new avatar image whose file path arrives in the intent, then turns the server reply
 * into a result JSON for the dispatcher callback. doInBackground first checks that the file
 * exists. If it does, it builds a signed passport URL, posts the image path to it, and decrypts
 * any non-empty reply. onPostExecute maps the reply's errno to a localized tip. On success it
 * returns errno, errmsg and the new avatar value; on any error it returns an error JSON.
 * Unparseable or empty replies become error 400.
 */
package com.qihoo.gamecenter.sdk.login.plugin.profile.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.ActionDispatcher;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.http.HttpAgentImpl;
import com.qihoo.gamecenter.sdk.common.passport.PassportUrl;
import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.social.plugin.PaymentStrings;
import com.qihoo.gamecenter.sdk.login.plugin.h.AppIdResolver;
import com.qihoo.gamecenter.sdk.login.plugin.h.LoginUtils;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class ModifyUserHeadShotHandler implements ActionDispatcher.Executable {
	
	/**
	 * The upload and app-key lookup use this constructor context rather than the execute argument.
	 */
	Context context;
	
	public ModifyUserHeadShotHandler(Context context) {
		this.context = context;
	}
	
	@Override
	public void execute(final Context context, final Intent intent, final IDispatcherCallback callback) {
		LogUtil2.debug(LOG_TAG, TAG,"begin ModifyUserHeadShotTask... ");
		(new AsyncTask() {
			@Override
			protected Object doInBackground(Object[] args) {
				String ret = "";
				
				String imgPath = intent.getStringExtra("head_shot");
				int checkCode = checkImgPath(imgPath);
				// A failed local check skips the network entirely. For example, a nonexistent path
				// yields code 5030 with an empty message.
				if (checkCode != 0) {
					ret = LoginUtils.buildErrorJson(checkCode, "");
				} else {
					Context appContext = ModifyUserHeadShotHandler.this.context;
					AppIdResolver.resolveSdkVersion(intent);
					HashMap<String, String> params = new HashMap<>();
					// These two parameters select the head-shot method. PassportUrl.buildPassportUrl
					// combines them with the app key into the request URL.
					params.put("head_type", "b");
					params.put("method", "UserIntf.modifyUserHeadShot");
					LogUtil2.debug(LOG_TAG, "ProfileUtils", "getModifyUserHeadShotUrl params = " + params);
			    	String url = PassportUrl.buildPassportUrl(params, AppInfo.getAppKey(appContext));
					LogUtil2.debug(LOG_TAG, "ProfileUtils", "getModifyUserHeadShotUrl url = " + url);
			    	ret = HttpAgentImpl.getInstance(ModifyUserHeadShotHandler.this.context).post(url, imgPath);
			    	// Only non-empty replies are decrypted. An empty one falls through to the 400
			    	// branch in onPostExecute.
			    	if (!TextUtils.isEmpty(ret)) {
			    		ret = PassportUrl.decryptIfPassportUrl(url, ret);
			    	}
				}
				
				return ret;
			}
			
			@Override
			protected void onPostExecute(Object result) {
				String ret = (String) result;
				LogUtil2.debug(LOG_TAG, TAG,"ModifyUserHeadShotTask result is" + ret);
				if (!TextUtils.isEmpty(ret)) {
					try {
						JSONObject jsonObject = new JSONObject(ret);
						int errno = jsonObject.getInt("errno");
						LogUtil2.debug(LOG_TAG, TAG,"result  is " + ret);
						LogUtil2.debug(LOG_TAG, TAG,"errno  is " + errno);
						String errmsg = "";
						// Each errno gets a localized tip text. Code 5035 and every unlisted code
						// share the upload_fail text; for example, errno 5034 picks size_overflow
						// and leads to buildErrorJson(5034, thatText).
						switch(errno) {
							case 0:
								errmsg = PaymentStrings.getString(PaymentStrings.StringKey.profile_modify_headshot_errtip_success);
								break;
							case 5016:
								errmsg = PaymentStrings.getString(PaymentStrings.StringKey.profile_modify_headshot_errtip_authentication_fail);
								break;
							case 5030:
								errmsg = PaymentStrings.getString(PaymentStrings.StringKey.profile_modify_headshot_errtip_no_file);
								break;
							case 5033:
								errmsg = PaymentStrings.getString(PaymentStrings.StringKey.profile_modify_headshot_errtip_image_file_error);
								break;
							case 5034:
								errmsg = PaymentStrings.getString(PaymentStrings.StringKey.profile_modify_headshot_errtip_size_overflow);
								break;
							case 5031:
								errmsg = PaymentStrings.getString(PaymentStrings.StringKey.profile_modify_headshot_errtip_size_error);
								break;
							case 5032:
								errmsg = PaymentStrings.getString(PaymentStrings.StringKey.profile_modify_headshot_errtip_format_error);
								break;
							case 5035:
								errmsg = PaymentStrings.getString(PaymentStrings.StringKey.profile_modify_headshot_errtip_upload_fail);
								break;
							case 60000:
								errmsg = PaymentStrings.getString(PaymentStrings.StringKey.profile_modify_headshot_errtip_upload_more);
								break;
							default:
								errmsg = PaymentStrings.getString(PaymentStrings.StringKey.profile_modify_headshot_errtip_upload_fail);
								break;
						}
						JSONObject rjsonObject = new JSONObject();
						rjsonObject.put("errno", errno);
						rjsonObject.put("errmsg", errmsg);
						// Only success builds the output by hand, copying the reply's head_shot
						// field as avatar (or "" if it is absent). Errors go through
						// buildErrorJson with the mapped text.
						if (errno == 0) {
							rjsonObject.put("avatar", jsonObject.optString("head_shot", ""));
							ret = rjsonObject.toString();
						} else {
							ret = LoginUtils.buildErrorJson(errno, errmsg);
						}
						
					} catch (JSONException e) {
						// Any JSONException, such as a reply without an int errno, ends up as
						// error 400.
						LogUtil2.debug(LOG_TAG, TAG,"ModifyUserHeadShotTask exception  is " + e.getLocalizedMessage());
						ret = LoginUtils.buildErrorJson(400, "http request exception");
					}
				} else {
					ret = LoginUtils.buildErrorJson(400, "http request exception");
				}
				
				callback.onFinished(ret);
			}
			
		}).execute(new Void[] {});
	}
	
	/**
	 * Returns 5030 when the path is null, empty or names no existing file, and 0 otherwise. File
	 * contents are not inspected, so size and format problems only come back as server errno
	 * values.
	 */
	private int checkImgPath(String imgPath) {
		int checkCode = 0;
		if (TextUtils.isEmpty(imgPath)) {
			return 5030;
		}
		
		File f = new File(imgPath);
		if (!f.exists()) {
			return 5030;
		}
		
		return checkCode;
	}

	private static final String LOG_TAG = "LoginModule.";

	private static final String TAG = "Plugin.Profile.ModifyUserHeadShotTask";
	
}
