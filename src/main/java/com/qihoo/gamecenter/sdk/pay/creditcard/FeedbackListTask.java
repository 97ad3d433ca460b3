/*
 * Fetches the current user's feedback list with a signed GET request and returns the raw response
 * body.
 */
package com.qihoo.gamecenter.sdk.pay.creditcard;

import android.content.Context;
import android.content.Intent;

import java.util.TreeMap;

import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.task.BaseTask;
import com.qihoo.gamecenter.sdk.common.http.HttpExecutor;
import com.qihoo.gamecenter.sdk.common.util.AppInfo;

public final class FeedbackListTask extends BaseTask {

    private HttpExecutor client;

    public FeedbackListTask(Context context, Intent intent) {
        super(context, intent);
        client = HttpExecutor.create(context);
    }

    @Override
    protected String request(String... params) {
        TreeMap<String, String> paramsMap = new TreeMap<String, String>();
        paramsMap.put("app_key", AppInfo.getAppKey(context));
        // A fresh millisecond timestamp is added on each request. user_id is added only when
        // CurrentUser has a non-empty id.
        paramsMap.put("t", String.valueOf(System.currentTimeMillis()));
        String userId = CurrentUser.getUserId();
        if (userId != null && userId.length() > 0) {
            paramsMap.put("user_id", userId);
        }
        StringBuilder url = new StringBuilder("https://payments.example/feedback/my_list.json?");
        url.append(AppInfo.buildSignedQuery(paramsMap, AppInfo.getSignKey(context)));
        // Cookies are set on the client on each call, just before the GET, so they reflect the
        // user logged in at that moment.
        client.cookies = CurrentUser.getCookies();

        String content = client.get(url.toString());
        return content;
    }

    @Override
    protected Object doInBackground(Object... params) {
        // The cast succeeds only when the runtime array is a String[]. A plain Object[], even one
        // holding strings, throws ClassCastException.
        return request((String[])params);
    }
}
