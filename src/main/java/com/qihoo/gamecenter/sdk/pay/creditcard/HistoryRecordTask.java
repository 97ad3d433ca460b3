/*
 * Fetches one page of payment history, at most 15 records, and picks the page from how many
 * records the caller already holds. request builds the sorted, signed query from the Intent
 * extras, encrypts it with a fresh key kept in resultText, and posts k and d as a form. The
 * response text becomes the task result. onPostExecute hands it to deliverResult, which then
 * notifies an optional HistoryCallback.
 */
package com.qihoo.gamecenter.sdk.pay.creditcard;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import com.qihoo.gamecenter.sdk.common.task.BaseTask;
import com.qihoo.gamecenter.sdk.common.crypto.RsaEncryptor;
import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.common.util.EncryptUtil;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;

public final class HistoryRecordTask extends BaseTask{

    /**
     * The number of records already loaded is fixed at construction, and it alone decides which
     * page is requested.
     */
    private int recordCount;

    /** 分页记录，每页 的最大记录数为 15 */
    private final int pageSize = 15;

    /**
     *  支付记录查询的 异步 监听
     */
    public interface HistoryCallback {
        
        public void onComplete();
    }
    
    /** 支付记录查询的 异步 回调 */
    private HistoryCallback historyCallback;
    
    public HistoryRecordTask(Context context, int recordCount, Intent intent) {
        super(context, intent);
        this.recordCount = recordCount;
    }

    @Override
    protected String request(String... params) {
        
        // Rounds the record count up to whole pages: 30 records give 2 pages and 31 give 3.
        int lastPage = (recordCount % pageSize) == 0 ? (recordCount/pageSize)
                : (recordCount/pageSize)+1;
        
        // Requests the page after lastPage, so 30 records ask for page 3 and 0 records ask for
        // page 1.
        int curPage = recordCount == 0 ? 1 : (lastPage + 1);
        
        // 组织参数，参数按键排序
        Map<String, String> queryParams = new TreeMap<String, String>();
        queryParams.put("page",            String.valueOf(curPage));
        queryParams.put("page_size",       String.valueOf(pageSize));
        queryParams.put("app_key",         AppInfo.getAppKey(context));
        queryParams.put("user_id",         intent.getStringExtra("qihoo_user_id"));
        queryParams.put("access_token",    intent.getStringExtra("access_token"));

        // The Type extra must be present. The value all sends no type key; any other value is sent
        // as the type filter.
        String type = intent.getStringExtra("Type");
        if(!type.equals("all")){
            queryParams.put("type",   type);
        }
        
        queryParams.put("t",      String.valueOf(System.currentTimeMillis()));
        
        LogUtil2.debug("PayModule.", "HistoryRecordTask", "count = ", recordCount);
        LogUtil2.debug("PayModule.", "HistoryRecordTask", "page = ", curPage);

        // 生成 签名
        String sign = AppInfo.buildSignedQuery(queryParams, AppInfo.getSignKey(context));
        LogUtil2.debug("PayModule.", "HistoryRecordTask", "https://pay.service.example/page/history_list_v2");

        // 生成 随机密钥
        resultText = AppInfo.generateKey();
        
        // resultText is inherited and holds the random key. The same key encrypts the signed query
        // and is passed to postFormWithKey along with the form.
        String encryptedData = EncryptUtil.encrypt(sign, resultText);
        String encryptedKey = RsaEncryptor.getInstance().encodeUrlSafe(resultText);
        ArrayList<NameValuePair> formParams = new ArrayList<NameValuePair>();
        formParams.add(new BasicNameValuePair("k", encryptedKey));
        formParams.add(new BasicNameValuePair("d", encryptedData));
       
       return httpClient.postFormWithKey(formParams, "https://pay.service.example/page/history_list_v2", resultText);
            
    }

    public void setCallback(HistoryCallback callback) {
        this.historyCallback = callback;
    }

    /**
     * 如果重写 onPostExecute中不调用本方法，则setCallback函数无用
     */
    @Override
    public void deliverResult(String result) {
        super.deliverResult(result);
        
        // Runs after super.deliverResult. With no callback set, nothing extra happens.
        if (historyCallback != null) {
            historyCallback.onComplete();
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return request((String[]) params);
    }
    
    @Override
    protected void onPostExecute(Object result) {
        deliverResult((String) result);
    }
}
