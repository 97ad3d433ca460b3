/*
 * Builds the signed request that tells the message service a user has read certain messages, and
 * turns its JSON reply into a MarkReadResult. The whole request lives in the URL: getUrl and
 * buildParams return null, buildUrl supplies the query, and parseContent reads only the error
 * fields.
 */
package com.qihoo.gamecenter.sdk.support.systemmessage.task;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.task.HttpAsyncTask;
import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public final class MarkReadTask extends HttpAsyncTask {


    public MarkReadTask(Context context, ResponseCallback responseCallback) {
        super(context, responseCallback, false);
    }

    @Override
    protected final String getUrl() {
        return null;
    }

    @Override
    protected final String buildUrl(Context context, String... params) {
        // Stays null, so no URL is produced, unless both the user id (argument 0) and the message
        // ids (argument 1) are non-empty.
        String str = null;
        String userid = getArg(0, params);
        String s = getArg(1, params);
        if (!TextUtils.isEmpty(userid) && !TextUtils.isEmpty(s)) {
            // TreeMap hands the keys to the signer in alphabetical order: app_key, msg_ids,
            // user_id.
            TreeMap map = new TreeMap();
            map.put("app_key", AppInfo.getAppKey(context));
            map.put("user_id", userid);
            map.put("msg_ids", s);
            str = ("http://msg.game-service.example/msg/mark.json?" + AppInfo.buildSignedQuery(map, AppInfo.getSignKey(context)));
            LogUtil2.debug("SupportModule.", "SetSysMsgReaded2SvrTask", "req url = " + str);
        }
        return str;
    }

    @Override
    protected final Map buildParams(Context context, String... strArr) {
        return null;
    }

    @Override
    protected final Object parseContent(JSONObject jsonObj) {
        // A null reply yields a null result; a reply without error_code gets -1.
        MarkReadResult SetSysMsgReaded2SvrResult = null;
        if (jsonObj != null) {
            SetSysMsgReaded2SvrResult = new MarkReadResult();
            SetSysMsgReaded2SvrResult.errorCode = jsonObj.optInt("error_code", -1);
            SetSysMsgReaded2SvrResult.errorMessage = jsonObj.optString("error");
        }
        return SetSysMsgReaded2SvrResult;
    }


    public final class MarkReadResult {
        public int errorCode = -1;
        String errorMessage;

        public MarkReadResult() {
        }
    }
}
