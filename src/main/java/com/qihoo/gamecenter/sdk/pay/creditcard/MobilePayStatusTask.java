/*
 * Queries the mobile_pay_status endpoint for one order's payment state and turns the JSON reply
 * into a PayStatusResult. buildParams needs a user id and an order id, adds the app key and
 * optional quick info, then waits three seconds before returning the map. parseContent accepts a
 * reply only when it carries an error_code.
 */
package com.qihoo.gamecenter.sdk.pay.creditcard;

import android.content.Context;
import android.text.TextUtils;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

import com.qihoo.gamecenter.sdk.common.task.HttpAsyncTask;
import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.pay.credit.CreditUtil;

/**
 * 链接直接获取手机充值支付结果
 */
public final class MobilePayStatusTask extends HttpAsyncTask {

	public MobilePayStatusTask(Context context,
			HttpAsyncTask.ResponseCallback callback) {
		super(context, callback, true);
	}

	@Override
	protected String getUrl() {
		return "https://payments.example/internal/mobile_pay_status.json";
	}

	@Override
	protected Map<String, String> buildParams(Context context, String... args) {
		String userId = getArg(0, args);
		String orderId = getArg(1, args);
		// If either id is null or empty, the build returns null and skips the wait.
		if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(orderId)) {
			return null;
		}
		TreeMap<String, String> paramsMap = new TreeMap<String, String>();
		paramsMap.put("user_id", userId);
		paramsMap.put("order_id", orderId);
		paramsMap.put("app_key", AppInfo.getAppKey(context));
		String quickInfo = CreditUtil.buildQuickPayInfo(context);
		LogUtil2.debug("PayModule.", "OAMobilePayStatusTask", "quickInfo=", quickInfo);
		if(!TextUtils.isEmpty(quickInfo)) {
			paramsMap.put("quick_info", quickInfo);
		}
		// Blocks the calling thread for 3000 ms on every build. An interruption is only logged,
		// and the map is still returned.
		try{
			Thread.sleep(3000);
		}catch (Exception e) {
			LogUtil2.error("PayModule.", "OAMobilePayStatusTask", e.toString());
		}
		// The signed query is built here only for the debug log line.
		LogUtil2.debug("PayModule.", "OAMobilePayStatusTask", getUrl(), "?",
				AppInfo.buildSignedQuery(paramsMap, AppInfo.getSignKey(context)));
		return paramsMap;
	}

	@Override
	protected String buildUrl(Context context, String... args) {
		return null;
	}

	@Override
	protected Object parseContent(JSONObject content) {
		if (content != null) {
			int errorCode = content.optInt("error_code", -1);
			int statusCode = content.optInt("status_code", -1);
			String statusText = content.optString("status_text");
			// A reply without error_code (optInt default -1) yields null even if status fields are
			// present. For example, {"status_code":1} returns null, while {"error_code":0} returns
			// a result with statusCode -1 and amount 0.
			if(errorCode != -1) {
				// is_bind counts as bound only when it is exactly 1. A missing value reads as 0.
				boolean isBind = content.optInt("is_bind", 0) == 1 ? true : false;
				int amount = content.optInt("amount", 0);
				PayStatusResult result = new PayStatusResult();
				result.errorCode = errorCode;
				result.statusCode = statusCode;
				result.statusText = statusText;
				result.isBound = isBind;
				result.amount = amount;
				return result;
			}
		}

		return null;
	}

	public static final class PayStatusResult {
		public int errorCode; // 业务码
		public int statusCode; // 支付状态
		public String statusText; // 状态文字
		/**
		 * Package-private, unlike the other fields.
		 */
		int amount;
		public boolean isBound; // 是否绑定
	}
}
