/*
 * Queries the user's credit account and parses the reply into a CreditInfo. buildParams takes the
 * user id, access token and a mobile value from its arguments and adds a timestamp and the
 * detail=priv flag. It signs the sorted map, encrypts it with a new session key, and sends the
 * RSA-wrapped key as k and the ciphertext as d. parseContent copies the account fields only when
 * error_code is 0, and the limit and level range fields only while hasPrivateDetail is set. The
 * error code and message are copied in every case.
 */
package com.qihoo.gamecenter.sdk.pay.creditcard;

import android.content.Context;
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
 * 请求用户信用等级
 */
public final class CreditLevelTask extends HttpAsyncTask{

    /**
     * The only constructor sets this to true, so every request sends detail=priv and every
     * successful reply fills the range fields.
     */
    private boolean hasPrivateDetail = false;
    
    public CreditLevelTask(Context context, HttpAsyncTask.ResponseCallback callback) {
        super(context, callback, true);
        hasPrivateDetail = true;
    }

    /**
     * 信用账户信息
     */
    public static final class CreditInfo{

        /** 手机号     */
        public String mobile;
        
        /** 信用等级       */
        public int creditLevel = 1;
        
        /** 授信额度       */
        public String creditLimit;
        
        /** 信用余额   */
        public String creditBalance;
        
        /** 账户余额   */
        public String acctBalance;
        
        /** 还款日   */
        String repaymentDate;
        
        /**
         * Filled from repayment_days only on success; otherwise it stays 0.
         */
        public int repaymentDays = 0;
        
        /** 还款网址 */
        public String repaymentUrl = "www.mo9.com";
        
        /** 最小额度   */
        int creditMinLimit;
        
        /** 最大额度   */
        public int creditMaxLimit;
        
        /** 最小等级  */
        public int creditMinLevel;
        
        /** 最大等级   */
        public int creditMaxLevel;
        
        /** 错误号 */
        public int errorCode = -1;
        
        /** 错误描述 */
        public String errorMsg = null;
        
        /** 
         * 是否成功
         */
        public boolean isSuccess(){
            
            // Only a server error_code of 0 counts as success. The -1 default also covers a reply
            // that has no error_code.
            return errorCode == 0;
        }
        
    }
    
    @Override
    protected Object parseContent(JSONObject jsonObj) {
        
        CreditInfo creditInfo = null;
        // A null JSON object returns null, not a CreditInfo carrying an error code.
        if (jsonObj != null) {
            creditInfo = new CreditInfo();
            
            int errorCode = jsonObj.optInt("error_code", -1);
            String errorMsg = jsonObj.optString("error_msg");
            if (errorCode == 0){
                
                creditInfo.mobile           = jsonObj.optString("mobile");
                // optInt yields 0 for a missing key, so a successful reply without credit_level
                // replaces the default level of 1 with 0.
                creditInfo.creditLevel      = jsonObj.optInt("credit_level");
                creditInfo.creditLimit      = jsonObj.optString("credit_limit");
                creditInfo.creditBalance    = jsonObj.optString("credit_balance");
                creditInfo.acctBalance      = jsonObj.optString("acct_balance");
                creditInfo.repaymentDate    = jsonObj.optString("repayment_date");
                creditInfo.repaymentDays    = jsonObj.optInt("repayment_days");
                
                if (hasPrivateDetail) {
                    // optString yields an empty string for a missing key, which replaces the
                    // default repayment URL.
                    creditInfo.repaymentUrl      = jsonObj.optString("repayment_url");
                    creditInfo.creditMinLimit    = jsonObj.optInt("credit_min_limit");
                    creditInfo.creditMaxLimit    = jsonObj.optInt("credit_max_limit");
                    creditInfo.creditMinLevel    = jsonObj.optInt("credit_min_level");
                    creditInfo.creditMaxLevel    = jsonObj.optInt("credit_max_level");
                }
                
            }
            
            // These are set after the success branch, so failed replies still carry the server
            // code and message while the other fields keep their defaults.
            creditInfo.errorCode = errorCode;
            creditInfo.errorMsg = errorMsg;
            
        }
        
        return creditInfo;
    }

    @Override
    protected String getUrl() {
        return "https://pay.service.example/credit/acc_query.json";
    }

    @Override
    protected String buildUrl(Context context, String... data) {
        return null;
    }

    @Override
    protected Map buildParams(Context context, String... data) {

        String qid = getArg(0, data);
        if (TextUtils.isEmpty(qid)) {
            LogUtil2.warn("PayModule.", "GetUserCreditLevelTask", "GetBindCards: qihooId is null!");
            return null;
        }
        
        String access = getArg(1, data);
        if (TextUtils.isEmpty(access)) {
            LogUtil2.warn("PayModule.", "GetUserCreditLevelTask", "GetBindCards: access token is null!");
            return null;
        }
        
        // Index 2 is optional. A null value is sent as an empty mobile_num, so the key is always
        // present in the signed map.
        String hash = getArg(2, data);
        
        // 参数按键排序
        Map<String, String> queryParams = new TreeMap<String, String>();
        queryParams.put("app_key",          AppInfo.getAppKey(context));
        queryParams.put("user_id",          qid);
        queryParams.put("access_token",     access);
        queryParams.put("mobile_num",       hash != null ? hash : "");
        // The millisecond timestamp makes the signed query differ on each call.
        queryParams.put("t",                String.valueOf(System.currentTimeMillis()));
        if (hasPrivateDetail) {
            queryParams.put("detail", "priv");
        }
        
        // 生成 签名
        String sign = AppInfo.buildSignedQuery(queryParams, AppInfo.getSignKey(context));
        
        // 生成 随机密钥
        sessionKey = AppInfo.generateKey();
        // sessionKey is an inherited field, so the generated key remains on the task. It encrypts
        // the signed query and is itself RSA-encrypted in URL-safe form for the k parameter.
        String encryptedData = EncryptUtil.encrypt(sign, sessionKey);
        String encryptedKey = RsaEncryptor.getInstance().encodeUrlSafe(sessionKey);
        
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("k", encryptedKey);
        params.put("d", encryptedData);
        
        LogUtil2.debug("PayModule.", "GetUserCreditLevelTask", "https://pay.service.example/credit/acc_query.json", "?k=" , encryptedKey, "&d=", encryptedData);
        
        return params;
    }
}
