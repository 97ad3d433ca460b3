/*
 * Fetches the user's risk-control limit settings from the bank-pay service. buildParams needs user
 * id and access token as args 0 and 1 and adds the app key. It signs the sorted parameters,
 * encrypts the result under a fresh session key and returns only k and d. parseContent reads the
 * error fields and, on success, the PIN amount and the list of valid amounts into a
 * QueryRiskLimitResult.
 */
package com.qihoo.gamecenter.sdk.pay.creditcard;

import android.content.Context;
import android.text.TextUtils;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.common.util.EncryptUtil;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.common.crypto.RsaEncryptor;

/**
 * 查询风控限额
 */
public final class QueryRiskLimitTask extends com.qihoo.gamecenter.sdk.common.task.HttpAsyncTask {

    public QueryRiskLimitTask(Context context, ResponseCallback callback) {
        super(context, callback, true);
    }

    @Override
    protected final String getUrl() {
        return "http://api.example/bankpay/query_limit.json";
    }

    @Override
    protected final String buildUrl(Context context, String... args) {
        return null;
    }

    @Override
    protected final Map buildParams(Context context, String... args) {
        String tag = "MMQueryRiskLimitTask";
        // Both arguments are required; an empty one is logged and null is returned before signing.
        String qihooId = getArg(0, args);
        if (TextUtils.isEmpty(qihooId)) {
            LogUtil2
                    .warn("PayModule.", tag, "QueryRiskLimit: qihooId is null!");
            return null;
        }
        String token = getArg(1, args);
        if (TextUtils.isEmpty(token)) {
            LogUtil2
                    .warn("PayModule.", tag, "QueryRiskLimit: access token is null!");
            return null;
        }

        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("user_id", qihooId);
        params.put("app_key", AppInfo.getAppKey(context));
        params.put("access_token", token);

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
                "http://api.example/bankpay/query_limit.json", "?k=", k, "&d=", d);

        return mixParams;
    }

    @Override
    protected final Object parseContent(JSONObject content) {
        QueryRiskLimitResult result = null;
        if (content != null) {
            result = new QueryRiskLimitResult();
            result.errorCode = content.optInt("error_code", -1);
            // The message is read from error first and falls back to error_msg when that is empty.
            result.errorMsg = content.optString("error");
            if (TextUtils.isEmpty(result.errorMsg)) {
                result.errorMsg = content.optString("error_msg");
            }

            if (result.isSuccess()) {
                // A missing pin_amount defaults to 200000 / 10, which is 20000.
                result.pinAmount = content.optLong("pin_amount", 200000 / 10);
                // Without a valid_amounts array, validAmounts stays null; an empty array gives a
                // zero-length array.
                JSONArray array = content.optJSONArray("valid_amounts");
                if (array != null) {
                    int length = array.length();
                    result.validAmounts = new long[length];
                    for (int i = 0; i < length; i++) {
                        // Entries that cannot be read as a number become -1, e.g. [1000, "x",
                        // 5000] gives {1000, -1, 5000}.
                        result.validAmounts[i] = array.optLong(i, -1);
                    }
                }
            }
        }

        return result;
    }

    /**
     * errorCode and errorMsg are package-private, so outside this package only isSuccess,
     * pinAmount and validAmounts are visible; the amounts stay 0 and null unless the reply
     * succeeded.
     */
    public static final class QueryRiskLimitResult {

        int errorCode = -1;
        String errorMsg;
        public long pinAmount;
        public long[] validAmounts;

        public final boolean isSuccess() {
            return errorCode == 0;
        }

    }

}
