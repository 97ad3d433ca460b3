package com.zentero.qcoinpay;

import android.view.View;

import org.json.JSONObject;

/** The reply of a 360-coin payment with the typed pay password; on failure the pay button works again. */
final class PasswordCallback extends ReplyCallback {
	final View clickedView;

	PasswordCallback(QcoinActivity activity, View clickedView) {
		super(activity);
		this.clickedView = clickedView;
	}

	@Override
	void onReply(JSONObject reply) {
		QcoinActivity.showOrderResult(activity, reply.optString("order_id"));
	}

	@Override
	void onError(String error, String code, String msg) {
		clickedView.setEnabled(true);
		super.onError(error, code, msg);
	}
}
