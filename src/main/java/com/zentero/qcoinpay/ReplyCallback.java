package com.zentero.qcoinpay;

import com.zentero.framework.HttpLoaderCallback;

import org.json.JSONObject;

/**
 * A reply of the 360-coin pay server: {"code":"0", ...} on success; otherwise code (or error) is
 * how to tell the user msg: "1" a toast, "2" a dialog, "3" a dialog that ends the payment.
 */
abstract class ReplyCallback implements HttpLoaderCallback {
	final QcoinActivity activity;

	ReplyCallback(QcoinActivity activity) {
		this.activity = activity;
	}

	abstract void onReply(JSONObject reply);

	void onError(String error, String code, String msg) {
		activity.pageManager.closeOverlay();
		activity.handleOrderResult(error, code, msg);
	}

	@Override
	public void onSuccess(String response) {
		JSONObject reply;
		try {
			reply = new JSONObject(response);
		} catch (Exception e) {
			onFail(200, response);
			return;
		}
		if ("0".equals(reply.optString("code"))) {
			onReply(reply);
		} else {
			onError(reply.optString("error"), reply.optString("code", "2"), reply.optString("msg"));
		}
	}

	@Override
	public void onFail(int code, String message) {
		onError("", "2", "网络不给力，请稍后重试(" + code + ")");
	}
}
