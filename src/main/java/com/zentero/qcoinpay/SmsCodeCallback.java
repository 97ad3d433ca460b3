package com.zentero.qcoinpay;

import org.json.JSONObject;

/** The SMS code was sent (the reply says how long to wait before asking again), or not. */
final class SmsCodeCallback extends ReplyCallback {

	SmsCodeCallback(QcoinActivity activity) {
		super(activity);
	}

	@Override
	void onReply(JSONObject reply) {
		activity.countdown = reply.optInt("countdown", 60);
		QcoinActivity.onSmsRequestSucceeded(activity);
	}

	@Override
	void onError(String error, String code, String msg) {
		QcoinActivity.onSmsRequestFailed(activity);
	}
}
