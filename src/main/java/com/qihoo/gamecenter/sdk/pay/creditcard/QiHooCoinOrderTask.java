/*
 * Places a MOBILE_QCOIN order by posting a signed form to the mobile_pay endpoint and returns the
 * raw response text. request turns the user's first two cookies into a small JSON map and encodes
 * it with RsaEncryptor as pay_info1. It then gathers the order fields from the task's intent,
 * passes the sorted map to the signing step and converts it to name/value pairs for postForm.
 * doInBackground runs request with the task's arguments.
 */
package com.qihoo.gamecenter.sdk.pay.creditcard;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.task.BaseTask;
import com.qihoo.gamecenter.sdk.common.http.HttpExecutor;
import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.common.util.JsonUtil;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.common.crypto.RsaEncryptor;
import com.qihoo.gamecenter.sdk.pay.credit.CreditUtil;
import com.qihoo.gamecenter.sdk.pay.explain.StatHelper;

public final class QiHooCoinOrderTask extends BaseTask {

    private HttpExecutor client;

    public QiHooCoinOrderTask(Context context, Intent intent) {
        super(context, intent);
        client = HttpExecutor.create(context);
    }

    @Override
    protected String request(String... params) {
        // Indexes 0 and 1 are read without a length check, so the array needs at least two
        // entries. Each non-empty cookie loses its first two characters to substring(2), so a
        // 7-character string becomes its last 5. A one-character string would throw
        // StringIndexOutOfBoundsException.
        String[] cookies = CurrentUser.getCookies();
        Map<String, String> qtMap = new HashMap<String, String>();
        if(!TextUtils.isEmpty(cookies[0])) {
            qtMap.put("Q", cookies[0].substring(2));
        }
        if(!TextUtils.isEmpty(cookies[1])) {
            qtMap.put("T", cookies[1].substring(2));
        }
        // An empty cookie leaves its key out, so the JSON may hold Q, T, both or neither.
        String qtCookie = JsonUtil.mapToJson(qtMap);
        LogUtil2.debug("PayModule.", "QiHooCoinOrderTask", "The QT cookie str built");
        // Only the encoded JSON leaves the device, as pay_info1. The log line above records a
        // fixed message, not the cookie values.
        String qtCoolieTXT = RsaEncryptor.getInstance().encodeUrlSafe(qtCookie);

        TreeMap<String, String> paramsMap = new TreeMap<String, String>();
        paramsMap.put("access_token", intent.getStringExtra("access_token"));
        paramsMap.put("amount", intent.getStringExtra("pay_amount"));
        paramsMap.put("app_ext1", intent.getStringExtra("app_ext_1"));
        paramsMap.put("app_ext2", intent.getStringExtra("app_ext_2"));
        paramsMap.put("app_key", AppInfo.getAppKey(context)); 
        paramsMap.put("app_order_id", intent.getStringExtra("app_order_id"));
        paramsMap.put("app_uid", intent.getStringExtra("app_user_id"));
        paramsMap.put("app_uname", intent.getStringExtra("app_user_name"));
        paramsMap.put("bank_code", "MOBILE_QCOIN");
        paramsMap.put("notify_uri", intent.getStringExtra("notify_uri"));
        paramsMap.put("platform_id","2");
        paramsMap.put("pay_mode", "21");
        paramsMap.put("product_id", intent.getStringExtra("product_id"));
        paramsMap.put("product_name", intent.getStringExtra("product_name"));
        paramsMap.put("sign_type", "md5");
        paramsMap.put("user_id", intent.getStringExtra("qihoo_user_id"));
        paramsMap.put("src", AppInfo.getSource(context));
        paramsMap.put("sign_attr", "1");
        paramsMap.put("pay_info1", qtCoolieTXT);
        String quickInfo = CreditUtil.buildQuickPayInfo(context);
        if(!TextUtils.isEmpty(quickInfo)) {
            paramsMap.put("quick_info", quickInfo);
        }
        String riskControl = CreditUtil.buildBasicDeviceInfo(context);
        if(!TextUtils.isEmpty(riskControl)) {
            paramsMap.put("risk_control", riskControl);
        }
        // The stat value is the same fixed "1" the card task uses.
        paramsMap.put("st", StatHelper.buildTimedParams("1"));

        AppInfo.buildSignedQuery(paramsMap, AppInfo.getSignKey(context));
        // The pairs are copied from the sorted map, so the form fields keep alphabetical key
        // order. Only keys are logged, never values.
        ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
        for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
            if (entry != null) {
                LogUtil2.debug("PayModule.", "QiHooCoinOrderTask", entry.getKey());
                parameters.add(new BasicNameValuePair(entry.getKey(), entry
                        .getValue()));
            }
        }
        // Blocks until the POST completes, then returns the response body as-is for the caller to
        // parse.
        String content = client.postForm("https://payments.example/internal/mobile_pay.json?", parameters, null);
        return content;
    }

    @Override
    protected Object doInBackground(Object... params) {
        // The cast succeeds only when the runtime array is a String[]. A plain Object[] throws
        // ClassCastException.
        return request((String[])params);
    }
}
