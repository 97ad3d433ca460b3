package com.zentero.qcoinpay;

import java.util.Map;

/**
 * The order getOrder returns: what is bought, its price in yuan, the account, its 360-coin balance,
 * its pay-password state, the phone bound to it (may be empty) and its security question.
 */
final class PayOrder {
	String orderId;
	String productName;
	String price;
	String userName;
	String balance;
	boolean hasPayPwd;
	String bindPhone;
	String question;

	PayOrder(Map<String, String> fields) {
		orderId = fields.get("order_id");
		productName = fields.get("product_name");
		price = fields.get("price");
		userName = fields.get("user_name");
		balance = fields.get("balance");
		hasPayPwd = "1".equals(fields.get("has_paypwd"));
		bindPhone = fields.get("bind_phone");
		question = fields.get("question");
	}
}
