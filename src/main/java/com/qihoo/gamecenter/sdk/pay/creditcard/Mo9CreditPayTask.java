/*
 * Submits the verification PIN for a credit payment and reads back the order id. buildParams
 * requires user id, access token, order id, inner trade code and PIN as args 0 to 4. It signs them
 * with the app sign key, encrypts the signed query under a new session key and returns only the
 * RSA-wrapped key k and the ciphertext d. parseContent copies error code, message and order id
 * into a Mo9CreditPayResult without judging success.
 */
package com.qihoo.gamecenter.sdk.pay.creditcard;

import android.content.Context;
import android.text.TextUtils;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.common.util.EncryptUtil;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.common.crypto.RsaEncryptor;

/**
 * Mo9 信用支付：提交验证码
 */
public final class Mo9CreditPayTask extends com.qihoo.gamecenter.sdk.common.task.HttpAsyncTask {

    public Mo9CreditPayTask(Context context, ResponseCallback callback) {
        super(context, callback, true);
    }

    @Override
    protected final String getUrl() {
        return "http://api.example/credit/checkpin.json";
    }

    @Override
    protected final String buildUrl(Context context, String... args) {
        return null;
    }

    @Override
    protected final Map buildParams(Context context, String... args) {
        String tag = "OAMo9CreditPayTask";
        String orderId;
        String innerTradeCode;
        String pinCode;
        // All five arguments are mandatory; the first empty one is logged and null is returned
        // before any key is made.
        String qihooId = getArg(0, args);
        if (TextUtils.isEmpty(qihooId)) {
            LogUtil2
                    .warn("PayModule.", tag, "Mo9PayTask: qihooId is null!");
            return null;
        }
        String token = getArg(1, args);
        if (TextUtils.isEmpty(token)) {
            LogUtil2
                    .warn("PayModule.", tag, "Mo9PayTask: access token is null!");
            return null;
        }
        orderId = getArg(2, args);
        if (TextUtils.isEmpty(orderId)) {
            LogUtil2
                    .warn("PayModule.", tag, "Mo9PayTask: order id is null!");
            return null;
        }
        innerTradeCode = getArg(3, args);
        if (TextUtils.isEmpty(innerTradeCode)) {
            LogUtil2
                    .warn("PayModule.", tag, "Mo9PayTask: inner trade code is null!");
            return null;
        }
        pinCode = getArg(4, args);
        if (TextUtils.isEmpty(pinCode)) {
            LogUtil2
                    .warn("PayModule.", tag, "Mo9PayTask: pin code is null!");
            return null;
        }

        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("user_id", qihooId);
        params.put("app_key", AppInfo.getAppKey(context));
        params.put("access_token", token);
        params.put("order_id", orderId);
        params.put("inner_trade_code", innerTradeCode);
        params.put("pin", pinCode);

        // The session key only has to exist before encrypt; buildSignedQuery receives just the
        // parameters and the sign key.
        sessionKey = AppInfo.generateKey();
        String sign = AppInfo.buildSignedQuery(params, AppInfo.getSignKey(context));
        String d = EncryptUtil.encrypt(sign, sessionKey);
        String k = RsaEncryptor.getInstance().encodeUrlSafe(sessionKey);
        // The returned map holds only k and d, so the PIN and other parameters travel only inside
        // the encrypted d.
        TreeMap<String, String> mixParams = new TreeMap<String, String>();
        mixParams.put("k", k);
        mixParams.put("d", d);
        LogUtil2.debug("PayModule.",
                tag, "http://api.example/credit/checkpin.json", "?k=", k, "&d=", d);

        return mixParams;
    }

    @Override
    protected final Object parseContent(JSONObject content) {
        // A null reply gives null; otherwise error_code defaults to -1, while error and order_id
        // default to empty strings through optString.
        Mo9CreditPayResult result = null;
        if (content != null) {
            result = new Mo9CreditPayResult();
            result.errorCode = content.optInt("error_code", -1);
            result.errorMsg = content.optString("error");
            result.orderId = content.optString("order_id");
        }

        return result;
    }

    /**
     * Result with public fields and no success check; callers compare errorCode themselves, and it
     * stays -1 when the reply has no error_code.
     */
    public static final class Mo9CreditPayResult {

        public int errorCode = -1;
        public String errorMsg;
        public String orderId;

    }

}
