/*
 * Places a credit order with bank code CREDIT_MO9 on the mobile_pay endpoint and parses the reply
 * into a CreditPayResult. buildParams takes the amount, mobile number and stat value as arguments
 * and reads the remaining order fields from the construction Intent. It encodes the mobile number
 * inside a small JSON object and passes the sorted map to the signing step. parseContent copies
 * the error code, message, order id, trade code and interval from the reply.
 */
package com.qihoo.gamecenter.sdk.pay.creditcard;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

import com.qihoo.gamecenter.sdk.common.task.HttpAsyncTask;
import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.common.crypto.RsaEncryptor;
import com.qihoo.gamecenter.sdk.pay.credit.CreditUtil;
import com.qihoo.gamecenter.sdk.pay.explain.StatHelper;

/**
 * 信用支付（CREDIT_MO9）下单任务
 */
public final class CreditPayTask extends HttpAsyncTask {

	private Intent intent;

	public CreditPayTask(Context context, ResponseCallback callback,
			Intent intent) {
		super(context, callback, true);
		this.intent = intent;
	}

	@Override
	protected Map<String, String> buildParams(Context context, String... args) {
		// Arguments by position: 0 is the amount, 1 the mobile number, 2 the stat value. Unlike
		// the card task, the amount comes from the caller rather than the pay_amount extra.
		String amount = getArg(0, args);
		String mobile = getArg(1, args);
		String st = getArg(2, args);

		// A null or empty mobile number ends the build with null before any Intent extra or device
		// info is read.
		if (TextUtils.isEmpty(mobile)) {
			LogUtil2.debug("PayModule.", "OAMo9CreditPayTask",
					"Mobile is NULL!");
			return null;
		}
		Map<String, String> paramsMap = new TreeMap<String, String>();
		paramsMap.put("app_key", AppInfo.getAppKey(context));
		paramsMap.put("pay_mode", "21");
		paramsMap.put("platform_id","2");
		paramsMap.put("notify_uri", intent.getStringExtra("notify_uri"));
		paramsMap.put("product_id", intent.getStringExtra("product_id"));
		paramsMap.put("product_name", intent.getStringExtra("product_name"));
		paramsMap.put("amount", amount);
		paramsMap.put("app_uname", intent.getStringExtra("app_user_name"));
		paramsMap.put("app_uid", intent.getStringExtra("app_user_id"));
		paramsMap.put("app_ext1", intent.getStringExtra("app_ext_1"));
		paramsMap.put("app_ext2", intent.getStringExtra("app_ext_2"));
		paramsMap.put("user_id", intent.getStringExtra("qihoo_user_id"));
		paramsMap.put("sign_type", "md5");
		// sign_attr is sent by this task and the coin task but not by the card task.
		paramsMap.put("sign_attr", "1");
		paramsMap.put("bank_code", "CREDIT_MO9");
		paramsMap.put("app_order_id", intent.getStringExtra("app_order_id"));
		paramsMap.put("access_token", intent.getStringExtra("access_token"));
		paramsMap.put("src", AppInfo.getSource(context));
		paramsMap.put("pay_info1", encryptMobileNum(mobile));
		String quickInfo = CreditUtil.buildQuickPayInfo(context);
		if(!TextUtils.isEmpty(quickInfo)) {
			paramsMap.put("quick_info", quickInfo);
		}
		// Uses the fuller buildDeviceInfo rather than the basic variant used by the card and coin
		// tasks.
		String riskControl = CreditUtil.buildDeviceInfo(context);
		if(!TextUtils.isEmpty(riskControl)) {
			paramsMap.put("risk_control", riskControl);
		}
		// The caller's stat argument is passed straight to StatHelper.
		paramsMap.put("st", StatHelper.buildTimedParams(st));
		AppInfo.buildSignedQuery(paramsMap, AppInfo.getSignKey(context));
		LogUtil2.debug("PayModule.", "OAMo9CreditPayTask", getUrl());

		return paramsMap;
	}

	/**
	 * Wraps the number as {"mobile_num": mobile} before encoding, so the server receives an
	 * encoded JSON string rather than the bare number. If put throws, the exception is only logged
	 * and the object is still serialized, possibly as {}.
	 */
	private static String encryptMobileNum(String mobile) {
		JSONObject json = new JSONObject();
		try {
			json.put("mobile_num", mobile);
		} catch (JSONException e) {
			LogUtil2.debug("PayModule.", "OAMo9CreditPayTask",
					e.toString());
		}
		return RsaEncryptor.getInstance().encodeUrlSafe(json.toString());
	}

	@Override
	protected String getUrl() {
		return "https://payments.example/internal/mobile_pay.json";
	}

	@Override
	protected String buildUrl(Context context, String... args) {
		return null;
	}

	@Override
	protected Object parseContent(JSONObject content) {
		CreditPayResult result = null;

		if (content != null) {
			result = new CreditPayResult();
			// A missing error_code reads as -1 and a missing interval as 0. Missing text fields
			// become empty strings.
			result.errorCode = content.optInt("error_code", -1);
			result.error = content.optString("error");
			result.orderId = content.optString("order_id");
			result.innerTradeCode = content.optString("inner_trade_code");
			result.interval = content.optInt("interval", 0);
		}

		return result;
	}

	public static final class CreditPayResult {
		public int errorCode;
		public String error;
		public String orderId;
		public String innerTradeCode;
		public int interval;
	}
}
