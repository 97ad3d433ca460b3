/*
 * Sends an SMS-billed payment request and parses the reply into an SmsPayResult. buildParams takes
 * a single argument, the carrier pay info. It fills the rest from the Intent extras, AppInfo and
 * CreditUtil into a key-sorted map for the fixed endpoint given by getUrl. parseContent copies the
 * error and order fields unconditionally and leaves the success decision to
 * SmsPayResult.isSuccess.
 */
package com.qihoo.gamecenter.sdk.pay.creditcard;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

import com.qihoo.gamecenter.sdk.common.task.HttpAsyncTask;
import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.pay.credit.CreditUtil;

/**
 * 短信计费支付
 */
public final class SmsPayTask extends HttpAsyncTask {
    /**
     * Read on every buildParams call, so it must be non-null by then.
     */
    private Intent intent = null;

    public SmsPayTask(final Context context,
                      final ResponseCallback callback, final Intent intent) {
        super(context, callback, true);
        this.intent = intent;
    }

    @Override
    protected final Object parseContent(JSONObject jsonObject) {
        SmsPayResult payResult = null;
        if (jsonObject != null) {
            int errorCode = jsonObject.optInt("error_code", -1);
            String errorMsg = jsonObject.optString("error");
            String orderId = jsonObject.optString("order_id");
            String cpParam = jsonObject.optString("cp_param");
            payResult = new SmsPayResult();
            payResult.errorCode = errorCode;
            payResult.errorMsg = errorMsg;
            payResult.orderId = orderId;
            payResult.cpParam = cpParam;
        }
        return payResult;
    }

    @Override
    protected final String getUrl() {
        return "https://pay.example/internal/mobile_pay.json";
    }

    @Override
    protected final String buildUrl(Context context, String... args) {
        return null;
    }

    @Override
    protected final Map buildParams(Context context, String... args) {
        // Only the first argument is used, and it is sent as pay_info1.
        final String payInfo = getArg(0, args);
        Map params = new TreeMap();

        params.put("app_key", AppInfo.getAppKey(context));
        params.put("pay_mode", "21");
        params.put("platform_id", "2");
        params.put("notify_uri", intent.getStringExtra("notify_uri"));
        params.put("product_id", intent.getStringExtra("product_id"));
        params.put("product_name", intent.getStringExtra("product_name"));
        // Here the amount is read from the Intent extras, whereas the card task takes it from its
        // arguments.
        params.put("amount", intent.getStringExtra("amount"));
        params.put("app_uname", intent.getStringExtra("app_user_name"));
        params.put("app_uid", intent.getStringExtra("app_user_id"));
        params.put("app_ext1", intent.getStringExtra("app_ext_1"));
        params.put("app_ext2", intent.getStringExtra("app_ext_2"));
        params.put("user_id", intent.getStringExtra("qihoo_user_id"));
        params.put("sign_type", "md5");
        params.put("sign_attr", "1");
        // bank_code marks SMS billing, in the slot where the card task sends its quick-pay value.
        params.put("bank_code", "SMS");
        params.put("app_order_id", intent.getStringExtra("app_order_id"));
        params.put("access_token", intent.getStringExtra("access_token"));

        /**
         * 来源
         */
        params.put("src", AppInfo.getSource(context));

        //运营商参数
        params.put("pay_info1", payInfo);

        //银行快捷支付参数
        String quickInfo = CreditUtil.buildQuickPayInfo(context);
        // quick_info here comes from CreditUtil without any card details. Both it and risk_control
        // are added only when non-empty.
        if (quickInfo != null && !TextUtils.isEmpty(quickInfo)) {
            params.put("quick_info", quickInfo);
        }
        //风控参数
        final String riskControl = CreditUtil.buildDeviceInfo(context);
        if (riskControl != null && !TextUtils.isEmpty(riskControl)) {
            params.put("risk_control", riskControl);
        }

        LogUtil2.debug("PayModule.", "OACmccSmsPayTask", getUrl(),
                "?", AppInfo.buildSignedQuery(params, AppInfo.getSignKey(context)));

        return params;
    }

    public static final class SmsPayResult {
        public String orderId;
        public String cpParam;
        public String errorMsg;
        int errorCode;

        /**
         * Success needs a zero error code plus a non-empty order id and cp_param. parseContent
         * stores empty strings for missing keys, so a reply with code 0 but no order_id still
         * fails.
         */
        public final boolean isSuccess() {
            return errorCode == 0 && !TextUtils.isEmpty(orderId) && !TextUtils.isEmpty(cpParam);
        }
    }
}
