/*
 * Handles the getOrder reply. It copies each field of the "order" object as a string and checks
 * the fields with QcoinActivity.verifyOrderSign. On success it stores a PayOrder on the activity
 * and shows the channel page. A missing order, a failed sign check or an HTTP failure each end in
 * onError with code "3".
 */
package com.zentero.qcoinpay;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/** The order: checked against its sign, kept, and shown on the channel page; without it the payment ends. */
final class OrderCallback extends ReplyCallback {

	OrderCallback(QcoinActivity activity) {
		super(activity);
	}

	@Override
	void onReply(JSONObject reply) {
		JSONObject order = reply.optJSONObject("order");
		HashMap<String, String> fields = new HashMap<String, String>();
		if (order != null) {
			for (Iterator<String> keys = order.keys(); keys.hasNext();) {
				String key = keys.next();
				fields.put(key, order.optString(key));
			}
		}
		if (order == null || !QcoinActivity.verifyOrderSign(activity, fields)) {
			onError("", "3", "订单信息有误，请返回游戏重新下单");
			return;
		}
		activity.order = new PayOrder(fields);
		activity.pageManager.showChannelPage(activity.order);
	}

	@Override
	public void onFail(int code, String message) {
		onError("", "3", "获取订单失败，请返回游戏重试(" + code + ")");
	}
}
