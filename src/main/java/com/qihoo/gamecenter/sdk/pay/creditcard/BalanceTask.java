/*
 * Queries the user's balance by putting the whole request into the URL. buildUrl returns the
 * endpoint plus a query string made from the app key, user id, sign_attr and access token, while
 * getUrl and buildParams return null. parseContent turns the JSON reply into a BalanceResult and
 * fills in defaults for missing fields.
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

public final class BalanceTask extends HttpAsyncTask {
    public BalanceTask(final Context context, final ResponseCallback callback) {
        super(context, callback, false);
    }

    @Override
    protected final Object parseContent(JSONObject jsonObject) {
        BalanceResult balanceResult = null;

        if (jsonObject != null) {
            balanceResult = new BalanceResult();
            balanceResult.errorCode = jsonObject.optInt("error_code", -1);
            balanceResult.errorMsg = jsonObject.optString("error");
            balanceResult.timestamp = jsonObject.optLong("timestamp", System.currentTimeMillis());
            balanceResult.balance = jsonObject.optLong("balance", 0);
        }

        return balanceResult;
    }

    @Override
    protected final String getUrl() {
        return null;
    }

    @Override
    protected final String buildUrl(Context context, String... args) {
        String url = null;
        final String qid = getArg(0, args);
        if (TextUtils.isEmpty(qid)) {
            LogUtil2.warn("PayModule.", "GetQihooBiBalanceTask", "GetBalanceTask: Qid is null!");
        } else {
            final String accessToken = getArg(1, args);
            if (TextUtils.isEmpty(accessToken)) {
                LogUtil2.warn("PayModule.", "GetQihooBiBalanceTask", "GetBalanceTask: Access Token is null!");
            } else {
                Map params = new TreeMap();
                params.put("app_key", AppInfo.getAppKey(context));
                params.put("user_id", qid);
                params.put("sign_attr", "1");
                params.put("access_token", accessToken);
                url = "https://pay.example/internal/pay_user_balance_v2.json?" +
                        AppInfo.buildSignedQuery(params, AppInfo.getSignKey(context));
            }
        }
        return url;
    }

    @Override
    protected final Map buildParams(Context context, String... args) {
        return null;
    }

    /**
     * errorCode starts at -1; balance and timestamp stay at 0 until parseContent sets them.
     */
    public static final class BalanceResult {
        public long balance;
        public int errorCode = -1;

        String errorMsg;
        long timestamp;
    }
}
