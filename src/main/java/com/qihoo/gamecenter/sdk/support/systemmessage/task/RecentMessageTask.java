/*
 * Requests the latest system messages for one user and parses the reply into a
 * RecentMessageResult. buildUrl needs only the user id. parseContent passes the JSON to
 * parseRecent, which collects the messages and reads whether the new_cnts block reports a customer
 * service message.
 */
package com.qihoo.gamecenter.sdk.support.systemmessage.task;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.task.HttpAsyncTask;
import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessage;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class RecentMessageTask extends HttpAsyncTask {


    public RecentMessageTask(Context context, HttpAsyncTask.ResponseCallback responseCallback) {
        super(context, responseCallback, false);
    }

    @Override
    protected final String getUrl() {
        return null;
    }

    @Override
    protected final String buildUrl(Context context, String... params) {
        // Remains null, so no request URL is built, when the user id (argument 0) is empty.
        String str = null;
        String userId = getArg(0, params);
        if (!TextUtils.isEmpty(userId)) {
            // Keys reach the signer sorted as app_key, user_id.
            TreeMap map = new TreeMap();
            map.put("app_key", AppInfo.getAppKey(context));
            map.put("user_id", userId);
            str = ("http://msg.game-service.example/msg/get_latest.json?" + AppInfo.buildSignedQuery(map, AppInfo.getSignKey(context)));
            LogUtil2.debug("SupportModule.", "GetRecentSysMsgTask", "req url = " + str);
        }
        return str;
    }

    @Override
    protected final Map buildParams(Context context, String... strArr) {
        return null;
    }

    @Override
    protected final Object parseContent(JSONObject jsonObj) {
        return parseRecent(jsonObj);
    }

    private static RecentMessageResult parseRecent(JSONObject jsonObj) {
        // A null reply gives a null result; otherwise error_code defaults to -1 when absent.
        RecentMessageResult GetRecentSysMsgResult = null;
        if (jsonObj != null) {
            GetRecentSysMsgResult = new RecentMessageResult();
            GetRecentSysMsgResult.errorCode = jsonObj.optInt("error_code", -1);
            GetRecentSysMsgResult.errorMessage = jsonObj.optString("error");
            // Messages are read before new_cnts, so an exception while parsing a message skips the
            // new_cnts check and leaves hasCustomerServiceMsg false, while the messages already
            // added are kept.
            try {
                JSONArray jsonArray = jsonObj.optJSONArray("msgs");
                if (jsonArray != null) {
                    int len = jsonArray.length();
                    SystemMessage message = null;
                    for (int i = 0; i < len; i++) {
                        message = new SystemMessage();
                        message.parseJson(jsonArray.getJSONObject(i));
                        GetRecentSysMsgResult.messages.add(message);
                    }
                }
                // customer_service must equal 1; optInt yields 0 when it is missing, which gives
                // false.
                JSONObject new_cnts = jsonObj.optJSONObject("new_cnts");
                if (new_cnts != null)
                    GetRecentSysMsgResult.hasCustomerServiceMsg = new_cnts.optInt("customer_service") == 1;
            } catch (Exception e) {
                LogUtil2.error("SupportModule.", "GetRecentSysMsgTask", e.toString());
            }
        }
        return GetRecentSysMsgResult;
    }


    /**
     * Starts with an empty message list and hasCustomerServiceMsg false, which is what callers see
     * for any field the reply lacks.
     */
    public static final class RecentMessageResult {
        int errorCode = -1;
        String errorMessage;
        public ArrayList messages = new ArrayList();
        public boolean hasCustomerServiceMsg = false;
        public RecentMessageResult() {
        }
    }
}
