/*
 * Requests a verification PIN for a credit payment and records the resend interval the server
 * grants. The user id and access token come from the Intent given to the constructor. Trade code,
 * order id, mobile number and a toast text come from args 0 to 3, and buildParams signs and
 * encrypts them into a k and d pair. buildParams stores the toast text in a field that
 * parseContent later passes to VerifyCodeTask.VerifyCodeInterval.saveInterval, so buildParams must
 * run before parseContent.
 */
package com.qihoo.gamecenter.sdk.pay.creditcard;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.common.util.EncryptUtil;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.common.crypto.RsaEncryptor;

public final class GetVerifyCodeTask extends com.qihoo.gamecenter.sdk.common.task.HttpAsyncTask {

    /**
     * Source of the user id and access token extras; when it is null, buildParams returns null at
     * once.
     */
    private Intent intent;
    /**
     * Set from arg 3 in buildParams and read in parseContent; it stays null until buildParams has
     * run.
     */
    private String lastToast;

    public GetVerifyCodeTask(Context context, Intent intent, ResponseCallback callback) {
        super(context, callback, true);
        this.intent = intent;
    }

    @Override
    protected final String getUrl() {
        return "http://api.example/credit/getpin.json";
    }

    @Override
    protected final String buildUrl(Context context, String... args) {
        return null;
    }

    @Override
    protected final Map buildParams(Context context, String... args) {
        String tag = "OAGetMo9VerifyCodeTask";
        String innerTradeNo;
        String orderId;
        String qihooId;
        String accessToken;
        String payMobile;

        if (intent == null) {
            LogUtil2
                    .warn("PayModule.", tag, "Intent is null!");
            return null;
        }

        qihooId = intent.getStringExtra("qihoo_user_id");
        if (TextUtils.isEmpty(qihooId)) {
            LogUtil2
                    .warn("PayModule.", tag, "Qid is null!");
            return null;
        }
        accessToken = intent.getStringExtra("access_token");
        if (TextUtils.isEmpty(accessToken)) {
            LogUtil2.warn("PayModule.",
                    tag, "Access token is null!");
            return null;
        }

        innerTradeNo = getArg(0, args);
        if (TextUtils.isEmpty(innerTradeNo)) {
            LogUtil2.warn("PayModule.",
                    tag, "Inner Trade Code is null!");
            return null;
        }
        // Unlike the other inputs, an empty order id only logs a warning; it is still put into the
        // map and the request continues.
        orderId = getArg(1, args);
        if (TextUtils.isEmpty(orderId)) {
            LogUtil2.warn("PayModule.",
                    tag, "Order Id is null!");
        }
        // Mobile number and toast text are not checked and may be null.
        payMobile = getArg(2, args);
        lastToast = getArg(3, args);

        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("user_id", qihooId);
        params.put("access_token", accessToken);
        params.put("inner_trade_code", innerTradeNo);
        params.put("order_id", orderId);
        params.put("app_key", AppInfo.getAppKey(context));
        params.put("mobile_num", payMobile);

        // The sorted parameters are signed with the app sign key and encrypted under a fresh
        // session key into d. The key, RSA-encoded URL-safe, becomes k, and only k and d are
        // returned.
        String sign = AppInfo.buildSignedQuery(params, AppInfo.getSignKey(context));
        sessionKey = AppInfo.generateKey();
        String d = EncryptUtil.encrypt(sign, sessionKey);
        String k = RsaEncryptor.getInstance().encodeUrlSafe(sessionKey);
        TreeMap<String, String> mixParams = new TreeMap<String, String>();
        mixParams.put("k", k);
        mixParams.put("d", d);
        LogUtil2.debug("PayModule.",
                tag, "http://api.example/credit/getpin.json", "?k=", k, "&d=", d);

        return mixParams;
    }

    @Override
    protected final Object parseContent(JSONObject content) {
        if (content == null) {
            return null;
        }
        // A reply without error_code gives -1, and the method then returns null instead of a
        // result.
        int errorCode = content.optInt("error_code", -1);
        String errorMsg = content.optString("error", "");

        // A missing interval counts as 0.
        int interval = content.optInt("interval", 0);
        if (errorCode != -1) {
            VerifyCodeTask.VerifyCodeInterval result = new VerifyCodeTask.VerifyCodeInterval();
            result.setErrorCode(errorCode);
            result.setMessage(errorMsg);
            // Only error code 0 saves the interval, together with lastToast and the server
            // message; any other code just returns the result carrying code and message.
            switch (errorCode) {
                case 0:
                    VerifyCodeTask.VerifyCodeInterval.saveInterval(lastToast, interval, errorMsg);
                    break;
            }
            return result;
        }
        return null;
    }
}
