/*
 * Asks the bank-pay service to unbind a card identified by a bind id and a sub-bank code.
 * buildParams requires user id, access token, bind id and sub-bank code as args 0 to 3 and puts
 * the last two into quick-pay info. It signs the parameters with the app sign key, encrypts the
 * signed query under a fresh session key and returns only k and d. parseContent returns a result
 * only when the reply carries an error_code.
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
import com.qihoo.gamecenter.sdk.pay.credit.CreditUtil;

/**
 * 解绑银行卡
 */
public final class UnbindCreditCardTask extends com.qihoo.gamecenter.sdk.common.task.HttpAsyncTask {

    public UnbindCreditCardTask(Context context, ResponseCallback callback) {
        super(context, callback, true);
    }

    @Override
    protected final String getUrl() {
        return "http://api.example/bankpay/unbind_card.json";
    }

    @Override
    protected final String buildUrl(Context context, String... args) {
        return null;
    }

    @Override
    protected final Map buildParams(Context context, String... args) {
        String tag = "MMUnbindCreditCardTask";
        String qihooId = getArg(0, args);
        if (TextUtils.isEmpty(qihooId)) {
            LogUtil2
                    .warn("PayModule.", tag, "UnbindCreditCard: qihooId is null!");
            return null;
        }
        String token = getArg(1, args);
        if (TextUtils.isEmpty(token)) {
            LogUtil2
                    .warn("PayModule.", tag, "UnbindCreditCard: access token is null!");
            return null;
        }
        // Bind id and sub-bank code are both required; either being empty logs a warning and
        // returns null.
        String bindId = getArg(2, args);
        if (TextUtils.isEmpty(bindId)) {
            LogUtil2
                    .warn("PayModule.", tag, "UnbindCreditCard: pin bindId is null!");
            return null;
        }
        String subBankCode = getArg(3, args);
        if (TextUtils.isEmpty(subBankCode)) {
            LogUtil2
                    .warn("PayModule.", tag, "UnbindCreditCard: pin subBankCode is null!");
            return null;
        }

        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("user_id", qihooId);
        params.put("app_key", AppInfo.getAppKey(context));
        params.put("access_token", token);
        // buildQuickPayInfo gets the bind id as its first argument after context and the sub-bank
        // code near the end, with the other slots null and the flag false. An empty result leaves
        // quick_info out of the signed parameters.
        String quickInfo = CreditUtil.buildQuickPayInfo(context,
                bindId, null, null, null, null, null, null, null,
                null, subBankCode, null, false);
        LogUtil2.debug("PayModule.", tag, "quickInfo=", quickInfo);
        if (!TextUtils.isEmpty(quickInfo)) {
            params.put("quick_info", quickInfo);
        }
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
                "http://api.example/bankpay/unbind_card.json", "?k=", k, "&d=", d);

        return mixParams;
    }

    /**
     * errorCode has no initializer, so a bare instance holds 0, but parseContent fills it from the
     * reply. errorMsg and bindId are package-private and not readable outside this package.
     */
    public static final class UnbindCreditCardResult {

        public int errorCode;
        String errorMsg;
        String bindId;

    }

    @Override
    protected final Object parseContent(JSONObject content) {
        if (content == null) {
            return null;
        }
        // A missing error_code gives -1 and a null return. The message is read only from
        // error_msg, not from error as in the other tasks, and defaults to an empty string.
        int errorCode = content.optInt("error_code", -1);
        String errorMsg = content.optString("error_msg", "");
        // The bind id from the reply is copied into the result, empty when absent.
        String bindId = content.optString("bind_id");
        if (errorCode != -1) {
            UnbindCreditCardResult result = new UnbindCreditCardResult();
            result.errorCode = errorCode;
            result.errorMsg = errorMsg;
            result.bindId = bindId;
            return result;
        }
        return null;
    }
}
