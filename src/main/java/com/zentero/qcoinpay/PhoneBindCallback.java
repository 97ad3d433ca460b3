package com.zentero.qcoinpay;

import android.widget.Toast;

import org.json.JSONObject;

/** The pay password is reset: back to the pay page. */
final class PhoneBindCallback extends ReplyCallback {

	PhoneBindCallback(QcoinActivity activity) {
		super(activity);
	}

	@Override
	void onReply(JSONObject reply) {
		activity.pageManager.closeOverlay();
		activity.order.hasPayPwd = true;
		Toast.makeText(activity, reply.optString("msg", "支付密码已重置"), Toast.LENGTH_SHORT).show();
		activity.onPageClosed(ResetPwdView.class.getName());
	}
}
