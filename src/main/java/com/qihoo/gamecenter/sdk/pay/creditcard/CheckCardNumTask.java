/*
 * Looks up a bank card number on the bank-pay service and turns the reply into a result holding
 * card details. buildParams takes user id, access token and card number as args 0 to 2. It adds
 * the app key, quick-pay info built from the card number and basic device info, makes a signed
 * query, encrypts it under a fresh session key and returns only the key and ciphertext pair.
 * parseContent reads the JSON reply into a CheckCardNumResult and fills a BoundCard only when the
 * error code is 0.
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
import com.qihoo.gamecenter.sdk.pay.credit.BoundCard;
import com.qihoo.gamecenter.sdk.pay.credit.CreditUtil;

public final class CheckCardNumTask extends com.qihoo.gamecenter.sdk.common.task.HttpAsyncTask {

    public CheckCardNumTask(Context context,
                     com.qihoo.gamecenter.sdk.common.task.HttpAsyncTask.ResponseCallback callback) {
        super(context, callback, true);
    }

    @Override
    protected final String getUrl() {
        return "http://api.example/bankpay/query_card_no.json";
    }

    @Override
    protected final String buildUrl(Context context, String... args) {
        // The request address comes from getUrl, so this returns null.
        return null;
    }

    @Override
    protected final Map buildParams(Context context, String... args) {
        String tag = "MMCheckCardNumTask";
        // Each required argument is checked in turn; the first empty one is logged and null is
        // returned before any key is generated or anything is signed.
        String qihooId = getArg(0, args);
        if (TextUtils.isEmpty(qihooId)) {
            LogUtil2
                    .warn("PayModule.", tag, "CheckCardNum: qihooId is null!");
            return null;
        }
        String token = getArg(1, args);
        if (TextUtils.isEmpty(token)) {
            LogUtil2.warn("PayModule.",
                    tag, "CheckCardNum: access token is null!");
            return null;
        }
        String cardNo = getArg(2, args);
        if (TextUtils.isEmpty(cardNo)) {
            LogUtil2.warn("PayModule.",
                    tag, "CheckCardNum: card number is null!");
            return null;
        }

        // TreeMap iterates keys in natural order, so buildSignedQuery receives the parameters
        // sorted by name: access_token, app_key, quick_info, risk_control, user_id.
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("user_id", qihooId);
        params.put("app_key", AppInfo.getAppKey(context));
        params.put("access_token", token);

        // Only the card number is passed to buildQuickPayInfo, with every other slot null and the
        // last flag true; an empty result leaves quick_info out of the signed parameters.
        String quickInfo = CreditUtil.buildQuickPayInfo(context, null,
                cardNo, null, null, null, null, null, null, null, null, null, true);
        if (!TextUtils.isEmpty(quickInfo)) {
            params.put("quick_info", quickInfo);
        }

        // Device info is optional in the same way: it is logged, and risk_control is added only
        // when non-empty.
        String riskControl = CreditUtil.buildBasicDeviceInfo(context);
        LogUtil2.debug("PayModule.", tag, "riskControl=", riskControl);
        if (!TextUtils.isEmpty(riskControl)) {
            params.put("risk_control", riskControl);
        }

        // The sorted parameters are signed with the app sign key. The signed query is encrypted
        // with a newly generated session key to give d, and that key is RSA-encoded in URL-safe
        // form to give k. The key goes into the inherited sessionKey field rather than a local.
        String sign = AppInfo.buildSignedQuery(params, AppInfo.getSignKey(context));
        sessionKey = AppInfo.generateKey();
        String d = EncryptUtil.encrypt(sign, sessionKey);
        String k = RsaEncryptor.getInstance().encodeUrlSafe(sessionKey);
        // The returned map holds only k and d, so no plain parameter appears on its own.
        TreeMap<String, String> mixParams = new TreeMap<String, String>();
        mixParams.put("k", k);
        mixParams.put("d", d);
        LogUtil2.debug("PayModule.", tag,
                "http://api.example/bankpay/query_card_no.json", "?k=", k, "&d=", d);

        return mixParams;
    }

    @Override
    protected final Object parseContent(JSONObject content) {
        // A null reply yields null; otherwise a result is always returned, with errorCode -1 when
        // error_code is missing.
        CheckCardNumResult result = null;
        if (content != null) {
            result = new CheckCardNumResult();
            result.errorCode = content.optInt("error_code", -1);
            // The message is read from error first and falls back to error_msg when that is empty.
            result.errorMsg = content.optString("error");
            if (TextUtils.isEmpty(result.errorMsg)) {
                result.errorMsg = content.optString("error_msg");
            }
            if (result.isSuccess()) {
                result.card = new BoundCard();
                String cardType = content.optString("cardtype");
                String channelType = content.optString("channel_type");
                // A successful reply lacking either cardtype or channel_type leaves card as an
                // empty BoundCard rather than null.
                if (!TextUtils.isEmpty(cardType) && !TextUtils.isEmpty(channelType)) {
                    result.card.setBankName(content.optString("bank"));
                    result.card.setBankType(content.optString("bank_type"));
                    String fullCardNo = content.optString("card_no");
                    result.card.setCardLastNo(content.optString("cardlastno"));
                    result.card.setCardNumber(fullCardNo);
                    // When cardlastno is missing, the last four characters of card_no are used,
                    // e.g. card_no 6222020000001234 gives 1234.
                    if (TextUtils.isEmpty(result.card.getCardLastNo()) && !TextUtils.isEmpty(fullCardNo)) {
                        result.card.setCardLastNo(fullCardNo.substring(fullCardNo.length() - 4));
                    }
                    // A missing max_money falls back to Long.MAX_VALUE.
                    result.card.setTimeout(content.optLong("max_money", Long.MAX_VALUE));
                    result.card.setCardType(cardType);
                    result.card.setChannelType(channelType);
                    result.card.setActive(content.optInt("active"));
                    result.card.setHighRisk(content.optInt("highrisk"));
                    String bankCode = content.optString("sub_bank_code");
                    result.card.setSubBankCode(bankCode);
                    result.card.parseUiFields(content.optJSONArray("ui_fields"));
                    LogUtil2.debug("PayModule.",
                            "MMCheckCardNumTask", "@CheckCard: ", result.card.toString());
                }
            }
        }

        return result;
    }

    /**
     * Plain holder returned by parseContent; errorCode starts at -1, so isSuccess holds only once
     * a reply has set it to 0.
     */
    public static final class CheckCardNumResult {

        public int errorCode = -1;
        public String errorMsg;
        public BoundCard card;

        public final boolean isSuccess() {
            return errorCode == 0;
        }

    }

}
