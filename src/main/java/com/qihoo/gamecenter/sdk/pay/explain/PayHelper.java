/*
 * Static helpers for the payment flow, sharing no state. buildResultJson maps a payment status
 * code to a message from PaymentStrings and wraps both through JsonUtil.buildResult.
 * startCustomerService launches a copy of the given intent for result, with extras for customer
 * service. isAmountValid accepts an intent only when its "amount" extra parses as a positive int.
 */
package com.qihoo.gamecenter.sdk.pay.explain;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.social.plugin.PaymentStrings;
import com.qihoo.gamecenter.sdk.common.util.JsonUtil;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;

import org.json.JSONObject;

public final class PayHelper {

    /**
     * 根据状态构建返回结果的JSON串： <br>
     * -2 处理中，-1 取消，0 成功，1 失败，4010201 token失效
     */
    public static String buildResultJson(int code) {
        // The unknown-error message is the fallback, so any code other than the five handled ones,
        // such as 2 or 3, keeps it.
        String msg = PaymentStrings.getString(PaymentStrings.StringKey.unknown_error);
        if (code == -2) {
            msg = PaymentStrings.getString(PaymentStrings.StringKey.pay_proceeding);
        } else if (code == -1) {
            msg = PaymentStrings.getString(PaymentStrings.StringKey.pay_cancel);
        } else if (code == 0) {
            msg = PaymentStrings.getString(PaymentStrings.StringKey.pay_succeed);
        } else if (code == 1) {
            msg = PaymentStrings.getString(PaymentStrings.StringKey.pay_fail);
        } else if (code == 4010201) {
            // This code gets a fixed literal message instead of a PaymentStrings lookup.
            msg = "token已失效";
        }

        JSONObject result = JsonUtil.buildResult(code, msg, null);
        return result.toString();
    }

    /**
     * 打开客服
     */
    public static void startCustomerService(Activity activity, Intent intent, String tab) {
        int realTab;
        try {
            // A null or empty tab gives 0. A non-numeric value such as "abc" throws, and the catch
            // below also falls back to 0.
            realTab = TextUtils.isEmpty(tab) ? 0 : Integer.valueOf(tab);
        } catch (Exception e) {
            realTab = 0;
        }
        LogUtil2.debug("PayModule.", "QiHooPayHelper", "startCustomerService --> tab = ", realTab);
        // The extras are added to a clone, so the intent the caller passed in is not changed.
        Intent customerServiceIntent = (Intent) intent.clone();
        Bundle csData = new Bundle();
        csData.putInt("function_code", 2057);
        csData.putInt("custom_service_default_tab", realTab);
        customerServiceIntent.putExtras(csData);
        // Request code 107 is how this launch is matched in the activity's onActivityResult.
        activity.startActivityForResult(customerServiceIntent, 107);
    }

    /*
     * 金额是否有效
     */
    public static boolean isAmountValid(Intent intent) {
        if (intent == null) {
            return false;
        }
        String amount = intent.getStringExtra("amount");
        LogUtil2.debug("PayModule.", "QiHooPayHelper", "The amount ----> ", amount);
        if (TextUtils.isEmpty(amount)) {
            return false;
        }
        int parsedAmount;
        try {
            // The value is trimmed, so " 100 " parses as 100. Decimals such as "1.5" and values
            // beyond int range throw NumberFormatException and return false.
            parsedAmount = Integer.valueOf(amount.trim());
        } catch (NumberFormatException e) {
            return false;
        }
        // Only strictly positive amounts pass, so "0" and "-5" both return false.
        return (parsedAmount > 0) ? true : false;
    }
}
