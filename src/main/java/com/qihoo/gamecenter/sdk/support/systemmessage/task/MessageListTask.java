/*
 * Fetches one page of system messages for a user and parses it into a MessageListResult. buildUrl
 * puts the user id, a starting message id and a direction into a signed query. parseContent hands
 * the reply to parseList, which fills the message list, the more flag and the set of messages
 * whose important flag is false.
 */
package com.qihoo.gamecenter.sdk.support.systemmessage.task;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.task.HttpAsyncTask;
import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MessageListTask extends HttpAsyncTask {


    public MessageListTask(Context context, ResponseCallback responseCallback) {
        super(context, responseCallback, false);
    }

    @Override
    protected final String getUrl() {
        return null;
    }

    @Override
    protected final String buildUrl(Context context, String... paramas) {
        String userId = getArg(0, paramas);
        String last_msgId = getArg(1, paramas);
        String dir = getArg(2, paramas);
        // Stays null unless the user id (argument 0) and the direction (argument 2) are non-empty;
        // an empty last id (argument 1) is sent as "0" and does not block the request.
        String str = null;

        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(dir)) {
        } else {
            if (TextUtils.isEmpty(last_msgId)) last_msgId = "0";
            // TreeMap gives the signer the keys sorted as app_key, dir, last_id, user_id.
            TreeMap map = new TreeMap();
            map.put("app_key", AppInfo.getAppKey(context));
            map.put("user_id", userId);
            map.put("last_id", last_msgId);
            map.put("dir", dir);
            str = ("http://msg.game-service.example/msg/get_list.json?" + AppInfo.buildSignedQuery(map, AppInfo.getSignKey(context)));
            LogUtil2.debug("SupportModule.", "GetSysMsgListTask", "req url = " + str);
        }
        return str;
    }

    @Override
    protected final Map buildParams(Context context, String... strArr) {
        return null;
    }

    @Override
    protected final Object parseContent(JSONObject jsonObj) {
        return parseList(jsonObj);
    }

    private static MessageListTask.MessageListResult parseList(JSONObject jsonObj) {
        MessageListTask.MessageListResult GetSysMsgListResult = null;
        if (jsonObj != null) {
            GetSysMsgListResult = new MessageListTask.MessageListResult();
            GetSysMsgListResult.errorCode = jsonObj.optInt("error_code", -1);
            GetSysMsgListResult.errorMessage = jsonObj.optString("error");
            // hasMore is true only when "more" is exactly 1; a missing field reads as 0.
            GetSysMsgListResult.hasMore = jsonObj.optInt("more", 0) == 1;
            // An exception inside the loop is logged and ends parsing, but the messages added so
            // far and the header fields stay in the returned result.
            try {
                JSONArray jsonArray = jsonObj.optJSONArray("msgs");
                if (jsonArray != null) {
                    int len = jsonArray.length();
                    SystemMessage message = null;
                    for (int i = 0; i < len; i++) {
                        message = new SystemMessage();
                        message.parseJson(jsonArray.getJSONObject(i));
                        GetSysMsgListResult.messages.add(message);
                        // Each message whose important flag is false adds one to unreadCount and
                        // adds its msgId to the HashSet, so if ids repeat the set can hold fewer
                        // entries than the count.
                        if (!message.important) {
                            GetSysMsgListResult.unreadCount++;
                            GetSysMsgListResult.unreadIds.add(message.msgId);
                        }
                    }
                }
            } catch (Exception e) {
                LogUtil2.error("SupportModule.", "GetSysMsgListTask", e.toString());
            }
        }
        return GetSysMsgListResult;
    }


    public static final class MessageListResult {
        public int errorCode = -1;
        String errorMessage;
        public int unreadCount = 0;
        public boolean hasMore = false;
        public List messages = new ArrayList();
        public HashSet unreadIds = new HashSet();

        /**
         * Returns the msgId of the last message in list order, or null when the list is empty.
         */
        public final String getLastMessageId() {
            String str = null;
            int len = this.messages.size();
            if (len > 0) str = ((SystemMessage) this.messages.get(len - 1)).msgId;
            return str;
        }

        public MessageListResult() {
        }
    }
}
