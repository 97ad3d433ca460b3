/*
 * Sends a bank quick-pay card payment request and turns the JSON reply into a CreditCardPayResult.
 * The constructor stores the Intent that carries the order and user extras. buildParams later
 * reads those extras and combines them with thirteen positional string arguments and with values
 * from AppInfo, CreditUtil and StatHelper. It returns a key-sorted map for the fixed endpoint
 * given by getUrl. parseContent reads the reply and copies the order and SMS-verification fields
 * only when the error code is zero.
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
import com.qihoo.gamecenter.sdk.pay.explain.StatHelper;

public final class CreditCardPayTask extends HttpAsyncTask {

    /**
     * Source of the order and user extras read by buildParams. It must be non-null by the time
     * buildParams runs, because nearly every put there dereferences it.
     */
    private Intent intent = null;

    public CreditCardPayTask(final Context context,
                             final ResponseCallback callback, final Intent intent) {
        super(context, callback, true);
        this.intent = intent;
    }

    @Override
    protected final Object parseContent(JSONObject jsonObject) {
        CreditCardPayResult payResult = null;

        if (jsonObject != null) {
            int errorCode = jsonObject.optInt("error_code", -1);
            String errorMsg = jsonObject.optString("error");
            String orderId = jsonObject.optString("order_id");
            String cpParam = jsonObject.optString("cp_param");
            int status = jsonObject.optInt("status", -1);
            String payRet = jsonObject.optString("pay_ret");

            payResult = new CreditCardPayResult();
            payResult.errorCode = errorCode;
            payResult.errorMsg = errorMsg;
            // Only a zero error code copies the order, status and verification fields. On failure
            // they keep their defaults (null strings, zero ints), and only errorCode and errorMsg
            // are meaningful.
            if (payResult.isSuccess()) {
                payResult.orderId = orderId;
                payResult.cpParam = cpParam;
                payResult.status = status;
                payResult.payRet = payRet;

                payResult.needConfirmPay = jsonObject.optInt("need_confirm_pay");
                payResult.needSendSms = jsonObject.optInt("need_send_sms");
                payResult.hasSendSms = jsonObject.optInt("has_send_sms");
                payResult.channelType = jsonObject.optString("channel_type");
                /**
                 * smscodelen	短信验证码长度
                 */
                payResult.smsCodeLen = jsonObject.optInt("smscodelen");

                /**
                 * need_card_pwd 是否需要支付密码
                 */
                payResult.needCardPwd = jsonObject.optInt("need_card_pwd");

                // The resend interval is read only when the server reports the SMS as already
                // sent; otherwise interval stays at its default of 0.
                if (payResult.isSmsSent()) {
                    payResult.interval = jsonObject.optInt("interval", 0);
                }
            }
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
        // Expects thirteen arguments in a fixed order: card number, bank name, bank code, card
        // type, sub-bank code, amount, mobile, card last digits, bind id, channel type, month
        // limit, time key and order-id key. The length check throws only when LogUtil2.debugFlag
        // is set.
        if (LogUtil2.debugFlag && (args == null || args.length < 13)) {
            throw new IllegalArgumentException("@BankCardPay: Length of params is illegal!");
        }

        final String cardNumber = getArg(0, args);
        final String bankName = getArg(1, args);
        final String bankCode = getArg(2, args);
        final String cardType = getArg(3, args);
        final String subBankCode = getArg(4, args);
        final String amount = getArg(5, args);
        final String mobile = getArg(6, args);

        final String cardLastNo = getArg(7, args);
        final String bindId = getArg(8, args);

        final String channelType = getArg(9, args);
        final String monthLimit = getArg(10, args);
        final String timeKey = getArg(11, args);
        final String orderIdKey = getArg(12, args);

        // A TreeMap iterates its keys in ascending order, so the same set of fields always comes
        // out in the same order.
        Map params = new TreeMap();
        params.put("app_key", AppInfo.getAppKey(context));
        params.put("pay_mode", "21");
        params.put("platform_id", "2");
        params.put("notify_uri", intent.getStringExtra("notify_uri"));
        params.put("product_id", intent.getStringExtra("product_id"));
        params.put("product_name", intent.getStringExtra("product_name"));
        // The amount comes from the arguments, while the other order fields come from Intent
        // extras.
        params.put("amount", amount);
        params.put("app_uname", intent.getStringExtra("app_user_name"));
        params.put("app_uid", intent.getStringExtra("app_user_id"));
        params.put("app_ext1", intent.getStringExtra("app_ext_1"));
        params.put("app_ext2", intent.getStringExtra("app_ext_2"));
        params.put("user_id", intent.getStringExtra("qihoo_user_id"));
        params.put("sign_type", "md5");
        params.put("sign_attr", "1");
        //银行快捷支付的系统识别
        params.put("bank_code", "BANK_QUICKPAY");

        params.put("app_order_id", intent.getStringExtra("app_order_id"));
        params.put("access_token", intent.getStringExtra("access_token"));

        /**
         * 来源
         */
        params.put("src", AppInfo.getSource(context));
        /*公钥加密*/
        params.put("crypt_type", "rsa");

        //银行快捷支付参数
        String quickInfo = null;
        // CreditUtil packs the bind id and the card fields into one quick_info value; it has no
        // field for the channel type, month limit or order-id key. Amount and time key are not
        // included. The value is sent only when it is non-empty.
        quickInfo = CreditUtil.buildQuickPayInfo(
                context, bindId, cardNumber, null, null,
                mobile, null, null, null,
                cardType, subBankCode, null, false);
        if (quickInfo != null && !TextUtils.isEmpty(quickInfo)) {
            params.put("quick_info", quickInfo);
        }

        //风控参数
        final String riskControl = CreditUtil.buildDeviceInfo(context);
        // The risk-control value is optional and is left out of the map entirely when CreditUtil
        // returns nothing.
        if (riskControl != null && !TextUtils.isEmpty(riskControl)) {
            params.put("risk_control", riskControl);
        }

        // The time key (argument index 11) goes through StatHelper to form the st value.
        params.put("st", StatHelper.buildTimedParams(timeKey));

        // The debug log shows the endpoint with a query string built from the params and the app
        // secret.
        LogUtil2.debug("PayModule.", "OACreditCardPayTask", getUrl(), "?",
                AppInfo.buildSignedQuery(params, AppInfo.getSignKey(context)));

        return params;
    }

    /**
     * 返回信用卡支付结果
     *
     */
    public static final class CreditCardPayResult {
        /**
         * Filled from the reply on every parse; the fields below it are set only when it is zero.
         */
        int errorCode;
        String cpParam;
        int status;
        String payRet;

        public String errorMsg;
        public String orderId;
        public int needConfirmPay;
        public int needSendSms;// 是否需要发送短信
        int hasSendSms; //是否已经发送过短信

        public String channelType;
        public int needCardPwd; //是否需要支付密码
        public int smsCodeLen;

        /**
         * Defaults to 0 and is overwritten only when isSmsSent holds during parsing.
         */
        public int interval = 0;

        /**
         * Success means a zero error code and nothing else; a missing code parses as -1 and fails.
         */
        public final boolean isSuccess() {
            return errorCode == 0;
        }

        /**
         * Any non-zero has_send_sms value counts as sent.
         */
        public final boolean isSmsSent() {
            return hasSendSms != 0;
        }
    }
}
