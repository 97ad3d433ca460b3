package com.zentero.qcoinpay;

import org.json.JSONObject;

/** The reply of a 360-coin payment made right after the pay password was set. */
final class QcoinRequestCallback extends ReplyCallback {

	QcoinRequestCallback(QcoinActivity activity) {
		super(activity);
	}

	@Override
	void onReply(JSONObject reply) {
		QcoinActivity.showOrderResult(activity, reply.optString("order_id"));
	}
}
