/*
 * Handles the order-creation reply for coin payment. On success it reads a token and seckey from
 * the reply's record and launches QcoinActivity with a copy of the original intent. Otherwise it
 * reports a failure status to the pay callback. The QcoinParams given at construction supply the
 * activity, intent and callback.
 */
package com.qihoo.gamecenter.sdk.pay.qcoin;

import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.SdkPaths;
import com.qihoo.gamecenter.sdk.common.task.CancelableCallback;
import com.qihoo.gamecenter.sdk.social.plugin.PaymentStrings;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.pay.PaymentManager;
import com.zentero.qcoinpay.QcoinActivity;

import org.json.JSONObject;

public final class AClosure extends CancelableCallback {
	final QcoinParams params;

	public AClosure(QcoinParams params) {
		this.params = params;
	}

	@Override
	public final void onResult(int code, String errorMsg, JSONObject content) {
		LogUtil2.debug("PayModule.", "QihooCoinPay", "\nOrder Info: \n", content);
		// Progress is signalled before any branch, so it is reported on failures too.
		params.callback.onProgress(true, null);
		// A request-level failure (nonzero code or no body) maps to LOCERROR with the caller's
		// error message.
		if (code != 0 || content == null) {
			params.callback.onResult(PaymentManager.PayStatus.LOCERROR, "", errorMsg);
			return;
		}

		
		int errorCode = content.optInt("error_code", -1);
		if (errorCode == 0) {
			JSONObject record = content.optJSONObject("record");
			if (record != null) {
				String token = record.optString("token");
				String seckey = record.optString("seckey");
				if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(seckey)) {
					// Cloning keeps the extras added below out of params.intent.
					Intent clone = (Intent) params.intent.clone();
					clone.setClass(params.activity, QcoinActivity.class);
					clone.putExtra("basefolder_load", SdkPaths.getBaseFolder(params.activity) + "244");
					clone.putExtra("token", token);
					clone.putExtra("seckey", seckey);
					// Request code 2 identifies this launch when the activity's onActivityResult
					// is called.
					params.activity.startActivityForResult(clone, 2);
					return;
				}
				// A missing or empty token or seckey counts as an order failure.
				params.callback.onResult(PaymentManager.PayStatus.ORDER_FAILURE, "",
						PaymentStrings.getString(PaymentStrings.StringKey.order_num_achieve_fail));
				return;
			} else {
				params.callback.onResult(PaymentManager.PayStatus.ORDER_FAILURE, "",
						PaymentStrings.getString(PaymentStrings.StringKey.order_num_achieve_fail));
				return;
			}
		} else if ((errorCode == 4010201) || (errorCode == 4010202)) {
			params.callback.onResult(PaymentManager.PayStatus.TOKEN_INVALID, "", "登录已失效，请重新登录");
			return;
		} 
		// Any other nonzero error code reports the server's error text, or an empty string if
		// there is none.
		params.callback.onResult(PaymentManager.PayStatus.ORDER_FAILURE, "", content.optString("error"));
	}
	
}
