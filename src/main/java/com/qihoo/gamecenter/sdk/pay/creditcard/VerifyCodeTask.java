/*
 * Requests a verification SMS code for an order and tracks, per order id, how long the user must
 * wait before asking again. buildParams checks the user id and access token from the Intent and
 * the order id and card phone arguments. It then encrypts the parameter string with a fresh key
 * and sends only the wrapped key and the ciphertext. parseContent wraps the reply in a
 * VerifyCodeInterval. On a zero error code it stores the server's interval with a timestamp in a
 * static map, which the static getters read later.
 */
package com.qihoo.gamecenter.sdk.pay.creditcard;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

import com.qihoo.gamecenter.sdk.common.crypto.RsaEncryptor;
import com.qihoo.gamecenter.sdk.common.task.HttpAsyncTask;
import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.common.util.EncryptUtil;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;

public final class VerifyCodeTask extends HttpAsyncTask {

    /**
     * Supplies the user id and access token; it must be non-null when buildParams runs.
     */
    private Intent intent;

    public VerifyCodeTask(final Context context, final Intent intent,
                          final ResponseCallback callback) {
        super(context, callback, true);
        this.intent = intent;
    }

    @Override
    protected final Object parseContent(JSONObject jsonObject) {
        VerifyCodeInterval intervalObj = null;
        if (jsonObject != null) {
            int errorCode = jsonObject.optInt("error_code", -1);

            intervalObj = new VerifyCodeInterval();
            intervalObj.setErrorCode(errorCode);
            intervalObj.setMessage(jsonObject.optString("error", ""));

            intervalObj.orderId = jsonObject.optString("order_id", "");
            final int interval = jsonObject.optInt("interval", 0);

            // Only error code 0 records the interval. Any other code leaves an earlier record for
            // the same order id in place.
            switch (errorCode) {
                case 0:
                    VerifyCodeInterval.saveInterval(intervalObj.orderId, interval, intervalObj.getMessage());
                    break;
                default:
                    break;
            }
        }
        return intervalObj;
    }

    @Override
    protected final String getUrl() {
        return "https://pay.example/bankpay/getverify.json";
    }

    @Override
    protected final String buildUrl(Context context, String... args) {
        return null;
    }

    @Override
    protected final Map buildParams(Context context, String... args) {
        Map params = null;

        final String qid = intent.getStringExtra("qihoo_user_id");
        if (TextUtils.isEmpty(qid)) {
            LogUtil2.warn("PayModule.", "OAGetVerifyCodeTask", "@GetBankTask: Qid is NULL!");
        } else {
            final String accessToken = intent.getStringExtra("access_token");
            if (TextUtils.isEmpty(accessToken)) {
                LogUtil2.warn("PayModule.", "OAGetVerifyCodeTask", "@GetBankTask: Access token is NULL!");
            } else {
                final String orderId = getArg(0, args);
                if (TextUtils.isEmpty(orderId)) {
                    LogUtil2.warn("PayModule.", "OAGetVerifyCodeTask", "@GetBankTask: OrderId is NULL!");
                } else {
                    final String bindId = getArg(1, args);
                    if (TextUtils.isEmpty(bindId)) {
                        LogUtil2.warn("PayModule.", "OAGetVerifyCodeTask", "@GetBankTask: Mobile number is NULL!");
                    } else {
                        params = new TreeMap();
                        params.put("app_key", AppInfo.getAppKey(context));
                        params.put("user_id", qid);
                        params.put("order_id", orderId);
                        params.put("access_token", accessToken);
                        params.put("card_phone", bindId);

                        // The request time in milliseconds joins the plain fields before they are
                        // turned into a string and encrypted.
                        final String t = String.valueOf(System.currentTimeMillis());
                        params.put("t", t);

                        final String plain = AppInfo.buildSignedQuery(
                                params, AppInfo.getSignKey(context));
                        LogUtil2.debug("PayModule.", "OAGetVerifyCodeTask",
                                getUrl(), "?", plain);

                        // A new key is made for each request. The raw value is saved in sessionKey
                        // before key is overwritten with its RSA-encoded form, so sessionKey and
                        // the k parameter hold different forms of the same key.
                        String key = AppInfo.generateKey(); //加密需要的key
                        sessionKey = key;
                        // The whole plain query string, including the user id and access token, is
                        // encrypted with the raw key.
                        String en_result = EncryptUtil.encrypt(plain, key);
                        // 使用公钥加密key
                        key = RsaEncryptor.getInstance().encodeUrlSafe(key);

                        // The map is replaced, so the request carries only k and d and none of the
                        // plain fields.
                        params = new TreeMap();


                        params.put("k", key);//公钥加密的密钥
                        params.put("d", en_result);//加密数据
                        LogUtil2.debug("PayModule.", "OAGetVerifyCodeTask", getUrl(), "?k=", key, "&d=", en_result);

                    }
                }
            }
        }
        return params;
    }

    /**
     * Wraps one reply's error code, message and order id. Its static members form a cache of wait
     * intervals keyed by order id.
     */
    public static final class VerifyCodeInterval {
        private String message;
        private int errorCode;

        private String orderId;

        public final int getErrorCode() {
            return errorCode;
        }

        public final void setErrorCode(final int errorCode) {
            this.errorCode = errorCode;
        }

        public final void setMessage(final String message) {
            this.message = message;
        }

        public final String getMessage() {
            return message;
        }


        /**
         * Shared by all instances. Entries are only ever added or overwritten, never removed.
         */
        private static HashMap intervalRecords = new HashMap();

        /**
         * Replaces any earlier record for the order id with the new interval, the current time and
         * the first extra message. If no message is passed it stores an empty one. An empty order
         * id stores nothing.
         */
        public static void saveInterval(final String orderId, final long interval,
                                        final String... msgs) {
            LogUtil2.debug("PayModule.", "OAGetVerifyCodeTask",
                    "SetNewInterval BindId: ", orderId, " | Interval: ", interval);
            if (!TextUtils.isEmpty(orderId)) {
                final IntervalRecord record = new IntervalRecord();
                record.interval = interval;
                record.timestamp = System.currentTimeMillis();
                record.message = (msgs == null || msgs.length <= 0) ? "" : msgs[0];
                intervalRecords.put(orderId, record);
            }
        }

        /**
         * Updates the message of a record already stored under the given key and does nothing if
         * there is none, so it never creates a record.
         */
        public static void saveResponseMsg(final String bindId, final String message) {
            LogUtil2.debug("PayModule.", "OAGetVerifyCodeTask",
                    "SetResponseMsg BindId: ", bindId, " | Msg: ", message);
            if (!TextUtils.isEmpty(bindId)) {
                final IntervalRecord record = (IntervalRecord) intervalRecords.get(bindId);
                if (record != null) {
                    record.message = message;
                }
            }
        }

        /**
         * Returns the seconds still to wait: the saved interval minus the whole seconds elapsed
         * since it was saved, floored at 0. For example, an interval of 60 saved 25 s ago gives
         * 35, and saved 70 s ago gives 0. An unknown or empty order id gives 0, and a non-positive
         * saved interval is returned unchanged.
         */
        public static long getInterval(final String orderId) {
            long interval = 0;
            if (!TextUtils.isEmpty(orderId)) {
                final IntervalRecord record = (IntervalRecord) intervalRecords.get(orderId);
                if (record != null) {
                    interval = record.interval;
                    final long timestamp = record.timestamp;
                    if (interval > 0) {
                        long deltaTime = (System.currentTimeMillis() - timestamp) / 1000;
                        interval = (deltaTime <= interval) ? interval - deltaTime : 0;
                    }
                }
            }
            LogUtil2.debug("PayModule.", "OAGetVerifyCodeTask",
                    "GetInterval BindId: ", orderId, " | Interval: ", interval);
            return interval;
        }

        /**
         * Returns the stored message, or an empty string when the order id is empty or unknown.
         */
        public static String getResponseMsg(final String orderId) {
            if (!TextUtils.isEmpty(orderId)) {
                final IntervalRecord record = (IntervalRecord) intervalRecords.get(orderId);
                if (record != null) {
                    return record.message;
                }
            }
            return "";
        }
    }
    /**
     * Holds one saved interval in seconds, the wall-clock time in milliseconds when it was saved,
     * and the reply message.
     */
    private static final class IntervalRecord {
        long interval;
        long timestamp;
        String message;

        private IntervalRecord() {
        }
    }
}
