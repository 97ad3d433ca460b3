/*
 * Sends a new PIN amount for the user's risk-control limit to the bank-pay service. buildParams
 * takes user id, access token and the amount as args 0 to 2, all required, and adds the app key.
 * It signs the sorted parameters, encrypts them under a fresh session key and returns only k and
 * d. parseContent reports only the error code and message.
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
 * 设置风控限额
 */
public final class SetRiskLimitTask extends com.qihoo.gamecenter.sdk.common.task.HttpAsyncTask {

    public SetRiskLimitTask(Context context, ResponseCallback callback) {
        super(context, callback, true);
    }

    @Override
    protected final String getUrl() {
        return "http://api.example/bankpay/set_limit.json";
    }

    @Override
    protected final String buildUrl(Context context, String... args) {
        return null;
    }

    @Override
    protected final Map buildParams(Context context, String... args) {
        String tag = "MMSetRiskLimitTask";
        String qihooId = getArg(0, args);
        if (TextUtils.isEmpty(qihooId)) {
            LogUtil2
                    .warn("PayModule.", tag, "SetRiskLimitTask: qihooId is null!");
            return null;
        }
        String token = getArg(1, args);
        if (TextUtils.isEmpty(token)) {
            LogUtil2
                    .warn("PayModule.", tag, "SetRiskLimitTask: access token is null!");
            return null;
        }
        // The amount is passed on as the given string; no numeric check is made here.
        String pinAmount = getArg(2, args);
        if (TextUtils.isEmpty(pinAmount)) {
            LogUtil2
                    .warn("PayModule.", tag, "SetRiskLimitTask: pin amount is null!");
            return null;
        }

        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("user_id", qihooId);
        params.put("app_key", AppInfo.getAppKey(context));
        params.put("access_token", token);
        params.put("pin_amount", pinAmount);

        // Signed query encrypted with a new session key gives d; the session key, RSA-encoded
        // URL-safe and kept in the inherited sessionKey field, gives k.
        String sign = AppInfo.buildSignedQuery(params, AppInfo.getSignKey(context));
        sessionKey = AppInfo.generateKey();
        String d = EncryptUtil.encrypt(sign, sessionKey);
        String k = RsaEncryptor.getInstance().encodeUrlSafe(sessionKey);
        TreeMap<String, String> mixParams = new TreeMap<String, String>();
        mixParams.put("k", k);
        mixParams.put("d", d);
        LogUtil2.debug("PayModule.", tag,
                "http://api.example/bankpay/set_limit.json", "?k=", k, "&d=", d);

        return mixParams;
    }

    @Override
    protected final Object parseContent(JSONObject content) {
        // A null reply gives null; otherwise error_code defaults to -1, and the message comes from
        // error with error_msg as fallback.
        SetRiskLimitResult result = null;
        if (content != null) {
            result = new SetRiskLimitResult();
            result.errorCode = content.optInt("error_code", -1);
            result.errorMsg = content.optString("error");
            if (TextUtils.isEmpty(result.errorMsg)) {
                result.errorMsg = content.optString("error_msg");
            }
        }

        return result;
    }

    /**
     * errorMsg is package-private, so outside this package only errorCode is readable; it stays -1
     * when the reply omits error_code.
     */
    public static final class SetRiskLimitResult {

        public int errorCode = -1;
        String errorMsg;

    }

}
