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
	public final void onResult(int code, String status, JSONObject message) {
		LogUtil2.debug("PayModule.", "QihooCoinPay", "\nOrder Info: \n", message);
		params.callback.onProgress(true, null);
		if (code != 0 || message == null) {
			params.callback.onResult(PaymentManager.PayStatus.LOCERROR, "", status);
			return;
		}

		
		int errorCode = message.optInt("error_code", -1);
		if (errorCode == 0) {
			JSONObject optJSONObject = message.optJSONObject("record");
			if (optJSONObject != null) {
				String token = optJSONObject.optString("token");
				String seckey = optJSONObject.optString("seckey");
				if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(seckey)) {
					QcoinParams qcoinParams = params;
					Intent clone = (Intent) qcoinParams.intent.clone();
					clone.setClass(qcoinParams.activity, QcoinActivity.class);
					clone.putExtra("basefolder_load", SdkPaths.getBaseFolder(qcoinParams.activity) + "244");
					clone.putExtra("token", token);
					clone.putExtra("seckey", seckey);
					qcoinParams.activity.startActivityForResult(clone, 2);
					return;
				}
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
		params.callback.onResult(PaymentManager.PayStatus.ORDER_FAILURE, "", message.optString("error"));
	}
	
}
