package com.zentero.qcoinpay;

import org.json.JSONObject;

/** The pay password is set: the order has one now, and the payment goes on with it. */
final class InitPwdCallback extends ReplyCallback {
	final String question;

	InitPwdCallback(QcoinActivity activity, String question) {
		super(activity);
		this.question = question;
	}

	@Override
	void onReply(JSONObject reply) {
		activity.order.hasPayPwd = true;
		activity.order.question = question;
		QcoinActivity.startQcoinRequest(activity, activity.order.price);
	}
}
