/*
 * Requests the payment configuration with a signed GET whose query carries the app key, a
 * timestamp, the user id and the st value from params[0]. It adds last_modified when PayPrefs
 * holds a nonzero value. The raw response text from the HttpExecutor becomes the task result.
 */
package com.qihoo.gamecenter.sdk.pay.creditcard;

import android.content.Context;
import android.content.Intent;

import java.util.Map;
import java.util.TreeMap;

import com.qihoo.gamecenter.sdk.common.http.HttpExecutor;
import com.qihoo.gamecenter.sdk.common.task.BaseTask;
import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.pay.explain.PayPrefs;

public final class PayTypeTask extends BaseTask{

    /**
     * Created while the task object is built, using the inherited context field.
     */
    private HttpExecutor cache = HttpExecutor.create(context);
    
    public PayTypeTask(Context context, Intent intent) {
        super(context, intent);
    }

    @Override
    public String request(String... params) {
        Map<String, String> queryParams = new TreeMap<String, String>();
        queryParams.put("app_key",          AppInfo.getAppKey(context));
        queryParams.put("t",                String.valueOf(System.currentTimeMillis()));
        queryParams.put("user_id",          intent.getStringExtra("qihoo_user_id"));
        // params must hold at least one element, or this line throws.
        queryParams.put("st",               params[0]);

        // A stored value of 0 sends no last_modified key at all.
        if (PayPrefs.getLastModified(context) != 0) {
            queryParams.put("last_modified", String.valueOf(PayPrefs.getLastModified(context)));
        }
        
        StringBuilder url = new StringBuilder("https://pay.service.example/page/mobile_config_v3.json");
        url.append("?");
        url.append(AppInfo.buildSignedQuery(queryParams, AppInfo.getSignKey(context)));
        LogUtil2.debug("GetPayTypeTask", "url = " + url.toString());
                
        return cache.get(url.toString());
    }

    @Override
    public Object doInBackground(Object[] params) {
        return request((String[]) params);
    }
}
