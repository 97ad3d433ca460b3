/*
 * Submits a game prepaid-card payment to the mobile_pay endpoint and turns the JSON reply into a
 * CardPayResult. buildParams combines the card number, password and card amount passed as
 * arguments with order details read from the Intent given at construction, app identity from
 * AppInfo and device data from CreditUtil, then hands the sorted map to the signing step.
 * parseContent copies the reply fields into a result whose getMessage swaps known error codes for
 * localized text.
 */
package com.qihoo.gamecenter.sdk.pay.creditcard;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseArray;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

import com.qihoo.gamecenter.sdk.common.task.HttpAsyncTask;
import com.qihoo.gamecenter.sdk.social.plugin.PaymentStrings;
import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.common.crypto.RsaEncryptor;
import com.qihoo.gamecenter.sdk.pay.credit.CreditUtil;
import com.qihoo.gamecenter.sdk.pay.explain.StatHelper;

/**
 * 游戏点卡支付任务
 */
public final class CardPayTask extends HttpAsyncTask {

    /**
     * Supplies the order extras (token, pay amount, user, product and order ids, bank code, notify
     * URI). It is read on every buildParams call, so any missing extra puts a null value into the
     * map.
     */
    private Intent intent;

    public CardPayTask(Context context,
                       HttpAsyncTask.ResponseCallback callback, Intent intent) {
        super(context, callback, true);
        this.intent = intent;
    }

    @Override
    protected Map<String, String> buildParams(Context context, String... args) {
        // Arguments by position: 0 is the card number, 1 the card password, 2 the card's face
        // amount. The face amount is sent as card_amount, separately from the order's pay_amount
        // extra.
        String cardNumber = getArg(0, args);
        String cardPwd = getArg(1, args);
        String cardAmount = getArg(2, args);
        // Only the number and password go through RsaEncryptor, and crypt_type is set to rsa below
        // to match. The card amount stays plain.
        cardNumber = RsaEncryptor.getInstance().encodeUrlSafe(cardNumber);
        cardPwd = RsaEncryptor.getInstance().encodeUrlSafe(cardPwd);
        // TreeMap keeps keys in alphabetical order whatever the insertion order, so access_token,
        // amount and app_ext1 always come first. The signing call therefore receives the map in a
        // fixed order.
        TreeMap<String, String> paramsMap = new TreeMap<String, String>();
        paramsMap.put("access_token", intent.getStringExtra("access_token"));
        paramsMap.put("amount", intent.getStringExtra("pay_amount"));
        paramsMap.put("app_key", AppInfo.getAppKey(context));
        paramsMap.put("app_uid", intent.getStringExtra("app_user_id"));
        paramsMap.put("app_ext1", intent.getStringExtra("app_ext_1"));
        paramsMap.put("app_ext2", intent.getStringExtra("app_ext_2"));
        paramsMap.put("app_order_id", intent.getStringExtra("app_order_id"));
        paramsMap.put("app_uname", intent.getStringExtra("app_user_name"));
        paramsMap.put("bank_code", intent.getStringExtra("bank_code"));
        paramsMap.put("card_amount", cardAmount);
        paramsMap.put("card_number", cardNumber);
        paramsMap.put("card_pwd", cardPwd);
        paramsMap.put("notify_uri", intent.getStringExtra("notify_uri"));
        paramsMap.put("pay_mode", "21");
        paramsMap.put("platform_id", "2");
        paramsMap.put("product_id", intent.getStringExtra("product_id"));
        paramsMap.put("product_name", intent.getStringExtra("product_name"));
        paramsMap.put("sign_type", "md5");
        paramsMap.put("src", AppInfo.getSource(context));
        paramsMap.put("user_id", intent.getStringExtra("qihoo_user_id"));
        paramsMap.put("crypt_type", "rsa");
        // quick_info and risk_control are added only when CreditUtil returns non-empty text, so
        // the key is absent rather than blank. This task uses the basic device info variant.
        String quickInfo = CreditUtil.buildQuickPayInfo(context);
        if (!TextUtils.isEmpty(quickInfo)) {
            paramsMap.put("quick_info", quickInfo);
        }
        String riskControl = CreditUtil.buildBasicDeviceInfo(context);
        if (!TextUtils.isEmpty(riskControl)) {
            paramsMap.put("risk_control", riskControl);
        }
        // The stat value is a fixed "1" here, whereas the credit task takes it from its third
        // argument.
        paramsMap.put("st", StatHelper.buildTimedParams("1"));

        // Runs after the last put, so it receives the complete map, including the encoded card
        // fields.
        AppInfo.buildSignedQuery(paramsMap, AppInfo.getSignKey(context));
        LogUtil2.debug("PayModule.", "OAMobileCardPayTask", getUrl());
        return paramsMap;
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
        CardPayResult result = null;
        if (content != null) {
            // error_code defaults to -1 when absent, and optString yields an empty string for
            // missing text fields. Any non-null reply therefore produces a result, and only a null
            // reply returns null.
            int errorCode = content.optInt("error_code", -1);
            String message = content.optString("error");
            String orderId = content.optString("order_id");
            String cardTypeName = content.optString("card_type_name");
            String cardNumber = content.optString("card_number");

            result = new CardPayResult();
            result.errorCode = errorCode;
            result.message = message;
            result.cardNumber = cardNumber;
            result.cardTypeName = cardTypeName;
            result.orderId = orderId;
        }

        return result;
    }

    /**
     * Holds one payment reply. Its private fields are filled only by the enclosing task's
     * parseContent.
     */
    public static final class CardPayResult {
        /**
         * These statics are mutable, and isSuccess compares against successCode's value at call
         * time. The values 17 and 19 are also keys in errorMessages.
         */
        public static int successCode = 0;
        public static int firstErrorCode = 17;
        public static int secondErrorCode = 19;
        private int errorCode;
        private String message;
        private String cardTypeName;
        private String cardNumber;
        private String orderId;

        public final int getErrorCode() {
            return errorCode;
        }

        public final boolean isSuccess() {
            return errorCode == successCode;
        }

        /**
         * A known code replaces the server text and overwrites the message field itself, so later
         * calls keep the mapped text. When both card number and type name are non-empty,
         * errorFormat filled with type name then number is prepended. For example, code 17 with
         * both set returns prefix plus the code-17 text. Code 0 with an empty card number returns
         * the server message unchanged.
         */
        public final String getMessage() {
            String type = errorMessages.get(errorCode);
            if (!TextUtils.isEmpty(type)) {
                message = type;
            }
            String info = null;
            if (!TextUtils.isEmpty(cardNumber)
                    && !TextUtils.isEmpty(cardTypeName)) {
                info = String.format(errorFormat, cardTypeName, cardNumber);
            }
            return info == null ? message : info + message;
        }

        public final String getOrderId() {
            return orderId;
        }

        /**
         * Resolved once at class load from PaymentStrings, as errorMessages is, and filled with
         * two values: card type name, then card number.
         */
        private static final String errorFormat = PaymentStrings
                .getString(PaymentStrings.StringKey.pay_errorcode_prefix);
        /**
         * Localized texts for codes 15, 16, 17, 19 and 1014. For any other code get returns null,
         * which TextUtils.isEmpty treats as empty, so the server message is kept.
         */
        private static final SparseArray<String> errorMessages = new SparseArray<String>();
        static {
            errorMessages.append(19,
                    PaymentStrings.getString(PaymentStrings.StringKey.pay_errorcode_19));
            errorMessages.append(17,
                    PaymentStrings.getString(PaymentStrings.StringKey.pay_errorcode_17));
            errorMessages.append(16,
                    PaymentStrings.getString(PaymentStrings.StringKey.pay_errorcode_16));
            errorMessages.append(15, PaymentStrings.getString(PaymentStrings.StringKey.pay_errorcode_15));
            errorMessages.append(1014,
                    PaymentStrings.getString(PaymentStrings.StringKey.pay_errorcode_1014));
        }
    }
}
