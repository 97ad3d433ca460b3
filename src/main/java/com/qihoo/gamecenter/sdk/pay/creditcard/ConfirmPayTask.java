/*
 * Confirms a bank-card payment and turns the JSON reply into a ConfirmResult. buildParams reads
 * the user id and access token from the launching Intent, and the order id, SMS code and card
 * password from its arguments. It signs them, encrypts the signed query with a fresh random
 * session key, and sends only the RSA-wrapped key and the ciphertext. parseContent then maps
 * error_code, error and order_id onto the result.
 */
package com.qihoo.gamecenter.sdk.pay.creditcard;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

import com.qihoo.gamecenter.sdk.common.crypto.RsaEncryptor;
import com.qihoo.gamecenter.sdk.common.task.HttpAsyncTask;
import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.common.util.EncryptUtil;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;

/**
 * 银行卡确认支付
 */
public final class ConfirmPayTask extends HttpAsyncTask{

    /**
     * The Intent supplies the qihoo_user_id and access_token extras; if it is null, buildParams
     * returns null.
     */
    private Intent intent;

    /**
     * 确认支付结果
     */
    public static final class ConfirmResult{

        /** 错误号 */
        public int errorCode = -1;
        
        /** 错误描述 */
        public String errorMsg;
        
        /** 支付订单号 */
        public String orderId;
        
    }
    
    public ConfirmPayTask(Context context, Intent intent, HttpAsyncTask.ResponseCallback callback) {
        super(context, callback, true);
        this.intent = intent;
    }
    
    @Override
    protected Object parseContent(JSONObject jsonObj) {
        
        ConfirmResult result = null;
        
        // A null JSON object yields a null result rather than a ConfirmResult, so callers must
        // check for null before reading errorCode.
        if (jsonObj != null) {
            result   = new ConfirmResult();
            
            // A reply without error_code keeps the -1 default.
            result.errorCode = jsonObj.optInt("error_code", -1);
            result.errorMsg = jsonObj.optString("error");            
            result.orderId = jsonObj.optString("order_id");
            
        }
        
        return result;
    }

    @Override
    protected String getUrl() {
        return "https://pay.service.example/bankpay/confirmpay.json";
    }

    @Override
    protected String buildUrl(Context context, String... data) {
        return null;
    }

    @Override
    protected Map buildParams(Context context, String... data) {

        if (intent == null) {
            LogUtil2.warn("PayModule.", "MMBankCardConfirmPayTask", "Intent is null!");
            return null;
        }
        // Arguments are positional: index 0 is the order id, 1 the SMS code and 2 the card
        // password. Fewer than three throws instead of returning null.
        if (data == null || data.length < 3) {
            throw new IllegalArgumentException("@ConfirmPayTask: params is null or length illegal!");
        }
        
        String qid = intent.getStringExtra("qihoo_user_id");
        if (TextUtils.isEmpty(qid)) {
            LogUtil2.warn("PayModule.", "MMBankCardConfirmPayTask", "Qid is null!");
            
            return null;
        }
        
        String access = intent.getStringExtra("access_token");
        if (TextUtils.isEmpty(access)) {
            LogUtil2.warn("PayModule.", "MMBankCardConfirmPayTask", "Access token is null!");
            
            return null;
        }
        
        String orderId = getArg(0, data);
        // An empty order id is only logged, and the request still goes out with it.
        if (TextUtils.isEmpty(orderId)) {
            LogUtil2.warn("PayModule.", "MMBankCardConfirmPayTask", "Order Id is null!");
        }
        
        String smsCode  = getArg(1, data);
        String cardPwd = getArg(2, data);
        
        // 参数按键排序
        Map<String, String> queryParams = new TreeMap<String, String>();
        queryParams.put("user_id",          qid);
        queryParams.put("access_token",     access);
        queryParams.put("order_id",         orderId);
        queryParams.put("app_key",          AppInfo.getAppKey(context));
        // Empty SMS codes and card passwords are left out of the map, and so out of the signature.
        if (!TextUtils.isEmpty(smsCode)) {
            queryParams.put("smscode", smsCode);
        }
        if (!TextUtils.isEmpty(cardPwd)) {
            queryParams.put("cardpwd", cardPwd);
        }
        
        // 生成 签名
        String sign = AppInfo.buildSignedQuery(queryParams, AppInfo.getSignKey(context));
        
        // 生成 随机密钥
        sessionKey = AppInfo.generateKey();
        // sessionKey is an inherited field, so the key generated above stays on the task after
        // this method returns. It encrypts the signed query and is itself RSA-encrypted in
        // URL-safe form.
        String encryptedData = EncryptUtil.encrypt(sign, sessionKey);
        String encryptedKey = RsaEncryptor.getInstance().encodeUrlSafe(sessionKey);
        
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("k", encryptedKey);
        params.put("d", encryptedData);
        
        LogUtil2.debug("PayModule.", "MMBankCardConfirmPayTask", "https://pay.service.example/bankpay/confirmpay.json", "?k=" , encryptedKey, "&d=", encryptedData);
        
        return params;
    }
}
