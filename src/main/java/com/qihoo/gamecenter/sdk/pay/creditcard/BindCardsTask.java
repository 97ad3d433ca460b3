/*
 * Fetches one page of the user's bound bank cards and parses the reply into a BindCardsResult.
 * buildParams takes the user id, access token and page number as arguments. It combines them with
 * the app key, a timestamp and optional quick-pay and risk-control values into a query string
 * built with the app secret. That string is encrypted with a fresh key, so the request carries
 * only the wrapped key and the ciphertext. parseContent builds the card list only on a zero error
 * code and skips entries that BoundCard cannot parse.
 */
package com.qihoo.gamecenter.sdk.pay.creditcard;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

import com.qihoo.gamecenter.sdk.common.crypto.RsaEncryptor;
import com.qihoo.gamecenter.sdk.common.task.HttpAsyncTask;
import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.common.util.EncryptUtil;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.pay.credit.BoundCard;
import com.qihoo.gamecenter.sdk.pay.credit.CreditUtil;

public final class BindCardsTask extends HttpAsyncTask {
    public BindCardsTask(final Context context, final ResponseCallback callback) {
        super(context, callback, true);
    }

    @Override
    protected final Object parseContent(final JSONObject jsonObj) {
        BindCardsResult bindCardsResult = null;
        if (jsonObj != null) {
            int errorCode = jsonObj.optInt("error_code", -1);
            final String errorMsg = jsonObj.optString("error_msg");

            ArrayList bindCards = null;
            // cards stays null on any non-zero code or when the reply has no cards array; an empty
            // array gives an empty list.
            if (errorCode == 0) {
                final JSONArray cardsList = jsonObj.optJSONArray("cards");
                if (cardsList != null) {
                    final int cardsCount = cardsList.length();
                    bindCards = new ArrayList(cardsCount);
                    for (int i = 0; i < cardsCount; i++) {
                        // Entries that BoundCard.parse turns into null are dropped, so three
                        // entries with one unreadable give a list of two.
                        final BoundCard boundCard = BoundCard.parse(cardsList.optJSONObject(i));
                        if (boundCard != null) {
                            bindCards.add(boundCard);
                        }
                    }
                    LogUtil2.debug("PayModule.", "OAGetBindCardsTask", "bindCards=", bindCards.toString());
                }
            }
            bindCardsResult = new BindCardsResult();
            bindCardsResult.errorCode = errorCode;
            bindCardsResult.errorMsg = errorMsg;
            bindCardsResult.cards = bindCards;
        }
        return bindCardsResult;
    }

    @Override
    protected final String getUrl() {
        return "https://pay.example/bankpay/get_bind_cards.json";
    }

    @Override
    protected final String buildUrl(final Context context, final String... args) {
        return null;
    }

    @Override
    protected final Map buildParams(final Context context, final String... args) {
        Map params = null;

        final String qid = getArg(0, args);
        if (TextUtils.isEmpty(qid)) {
            LogUtil2.debug("PayModule.", "OAGetBindCardsTask", "GetBindCards: qihooId is null!");
        } else {
            final String accessToken = getArg(1, args);
            if (TextUtils.isEmpty(accessToken)) {
                LogUtil2.debug("PayModule.", "OAGetBindCardsTask", "GetBindCards: access token is null!");
            } else {
                final String page = getArg(2, args);
                if (TextUtils.isEmpty(page)) {
                    LogUtil2.debug("PayModule.", "OAGetBindCardsTask", "GetBindCards: require page is null!");
                } else {
                    params = new TreeMap();
                    params.put("user_id", qid);
                    params.put("app_key", AppInfo.getAppKey(context));
                    // Request time in milliseconds, included in the encrypted string.
                    params.put("t", String.valueOf(System.currentTimeMillis()));
                    params.put("access_token", accessToken);
                    params.put("page", page);

                    final String quickInfo = CreditUtil.buildQuickPayInfo(context);
                    LogUtil2.debug("PayModule.", "OAGetBindCardsTask", "quickInfo=", quickInfo);
                    // Optional values are added only when non-empty; otherwise they are absent
                    // from both the query string and the encrypted payload.
                    if (!TextUtils.isEmpty(quickInfo)) {
                        params.put("quick_info", quickInfo);
                    }

                    final String riskControl = CreditUtil.buildDeviceInfo(context);
                    LogUtil2.debug("PayModule.", "OAGetBindCardsTask", "riskControl=", riskControl);
                    if (!TextUtils.isEmpty(riskControl)) {
                        params.put("risk_control", riskControl);
                    }

                    final String encrypStr = AppInfo.buildSignedQuery(params, AppInfo.getSignKey(context));
                    LogUtil2.debug("PayModule.", "OAGetBindCardsTask", "params=", encrypStr);
                    // A fresh key per request. The raw key is stored in sessionKey before k is
                    // replaced by its RSA-encoded form.
                    String k = AppInfo.generateKey(); //加密需要的key
                    sessionKey = k;
                    String d = EncryptUtil.encrypt(encrypStr, k);
                    // 使用公钥加密key
                    k = RsaEncryptor.getInstance().encodeUrlSafe(k);

                    // Replaces the plain map so that only k and d are sent.
                    params = new TreeMap();

                    params.put("k", k);//公钥加密的密钥
                    params.put("d", d);//加密数据

                    LogUtil2.debug("PayModule.", "OAGetBindCardsTask", getUrl(), "?k=", k, "&d=", d);
                }
            }
        }
        return params;
    }

    /**
     * errorCode starts at -1 and cards at null; parseContent overwrites both on every non-null
     * reply.
     */
    public static final class BindCardsResult {
        public int errorCode = -1;
        String errorMsg = null;

        public ArrayList cards = null;
    }
}
