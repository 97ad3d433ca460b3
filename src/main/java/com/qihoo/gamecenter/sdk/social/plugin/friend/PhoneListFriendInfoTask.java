/*
 * Answers with the platform friends who are also in the phone book. On a background thread it
 * fetches the friend lists through LoginRetryHelper and drops each friend whose phone value is not
 * a key of the md5 map from readContacts. It then formats the rest and returns them as {errno:0,
 * errmsg:"ok", data:[...]}. A server error reply is passed on as its raw payload, while no reply
 * or a failure while filtering becomes a 400 error on the main thread.
 */
package com.qihoo.gamecenter.sdk.social.plugin.friend;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.qihoo.gamecenter.sdk.common.ActionDispatcher;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.login.plugin.h.ResponseData;
import com.qihoo.gamecenter.sdk.social.plugin.util.CommonUtils;
import com.qihoo.gamecenter.sdk.social.plugin.util.LoginRetryHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

/**
 * 通讯录好友信息: 通讯录中已在平台上的好友, 昵称按通讯录显示
 */
public final class PhoneListFriendInfoTask implements ActionDispatcher.Executable {
    Context context;

    public PhoneListFriendInfoTask(Context context) {
        this.context = context;
    }

    @Override
    public final void execute(Context ctx, Intent intent, final IDispatcherCallback callback) {
        // This Worker is never begun here; it only carries context, intent and callback into
        // ContactsFetchWorker.
        final InviteAvailableListTask.Worker owner = new InviteAvailableListTask.Worker(context, intent, callback);
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                ResponseData rd = LoginRetryHelper.requestParsedResult(context, new ContactsFetchWorker(owner));
                if (rd == null || rd.json == null) {
                    return null;
                }
                JSONObject json = InviteAvailableListTask.Worker.parseFriends(rd.json);
                if (json == null) {
                    return rd.getPayload();
                }
                try {
                    JSONArray friends = json.getJSONObject("data").optJSONArray("friends");
                    Map contacts = InviteAvailableListTask.readContacts(context);
                    // Walks backwards so removing index i leaves the indices still to visit
                    // unchanged; a null list skips the loop.
                    for (int i = friends == null ? -1 : friends.length() - 1; i >= 0; i--) {
                        if (!contacts.containsKey(friends.getJSONObject(i).optString("phone"))) {
                            friends.remove(i);
                        }
                    }
                    CommonUtils.formatFriendList(context, friends, 0L);
                    JSONObject res = new JSONObject();
                    res.put("errno", 0);
                    res.put("errmsg", "ok");
                    res.put("data", friends == null ? new JSONArray() : friends);
                    return res.toString();
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String result) {
                LogUtil2.debug("SocialModule.", "Plugin.PhoneListFriendInfoTask", "result is ", result);
                if (callback != null) {
                    // A null result covers both a missing reply and a failure while filtering.
                    callback.onFinished(result == null ? CommonUtils.buildErrorJson(400, "http request exception") : result);
                }
            }
        }.execute();
    }
}
