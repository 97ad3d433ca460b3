/*
 * Turns the login layer's account-change result into callback JSON holding error_code and data,
 * hands it to the hosting activity and finishes that activity. On errno 0 with a data object, it
 * keeps only access_token and expires_in and starts a new PaymentModule. The activity must
 * implement ActivityCallback, since it is cast to that type on every path.
 */
package com.qihoo.gamecenter.sdk.pay.login;

import android.app.Activity;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.login.plugin.bindphone.LoginLayer;
import com.qihoo.gamecenter.sdk.pay.modules.PaymentModule;

import org.json.JSONObject;

/**
 * 登录流程的界面中转
 * 
 */
public final class PayLoginBridge extends LoginLayer {

	@Override
	public final void onAccountChanged(Activity activity, String result) {
		JSONObject retJson = new JSONObject();
		try {
			// An empty result sends "{}", since nothing is put.
			if (!TextUtils.isEmpty(result)) {
				JSONObject json = new JSONObject(result);
				// A missing errno reads as 0, so a result that has only a data object counts as
				// success.
				int errno = Integer.valueOf(json.optInt("errno"));
				retJson.put("error_code", errno);
				JSONObject data = json.optJSONObject("data");
				if (errno == 0 && data != null) {
					String accessToken = data.optString("access_token");
					String expiresIn = data.optString("expires_in");
					JSONObject dataJson = new JSONObject();
					dataJson.put("access_token", accessToken);
					dataJson.put("expires_in", expiresIn);
					retJson.put("data", dataJson);
					// 登录成功，接着调用 支付请求
					new PaymentModule().execute(activity, null, null);
				} else if (data == null) {
					retJson.put("data", "");
				} else {
					retJson.put("data", data);
				}
			}
		} catch (Exception e) {
			LogUtil2.error("PayModule.", "LoginBridge", e.toString());
		} finally {
			((ActivityCallback) activity).execCallback(retJson.toString());
			activity.finish();
		}
	}
}
