/*
 * Sends a friend invitation for the uid in the intent and hands the server's reply to the caller.
 * execute starts a background task whose work, doInvite, is wrapped in
 * LoginRetryHelper.requestString, and the string it yields reaches the callback on the main
 * thread, with null replaced by a 400 error JSON. doInvite builds query and body parameters and
 * signs them into a URL with a fresh random key kept in desKey. It fetches that URL and decodes
 * the reply with the same key. When the reply reports errno 0 and data.status 1, the invited uid
 * is marked in the local contacts database.
 */
package com.qihoo.gamecenter.sdk.social.plugin.friend;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.ActionDispatcher;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.login.plugin.h.LoginUtils;
import com.qihoo.gamecenter.sdk.login.plugin.h.ResponseData;
import com.qihoo.gamecenter.sdk.login.plugin.wrap.ServerAgentWrap;
import com.qihoo.gamecenter.sdk.social.plugin.cache2.ContactsDatabase;
import com.qihoo.gamecenter.sdk.social.plugin.util.AppKeyUtil;
import com.qihoo.gamecenter.sdk.social.plugin.util.CommonUtils;
import com.qihoo.gamecenter.sdk.social.plugin.util.LoginRetryHelper;
import com.qihoo.gamecenter.sdk.social.plugin.util.PrivacySetter;
import com.qihoo.gamecenter.sdk.social.plugin.util.SocialLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class InviteFriendTask implements ActionDispatcher.Executable {

    /**
     * Key made for each request in doInvite and needed again to decode that request's reply; a
     * later call on the same instance overwrites it.
     */
    private String desKey;
    /**
     * Context from the constructor; doInvite and the retry helper use this one, not the context
     * passed to execute.
     */
    Context context;

    public InviteFriendTask(Context context) {
        this.context = context;
    }

    @Override
    public final void execute(
            final Context context,
            final Intent intent,
            final IDispatcherCallback callback) {
        LogUtil2.debug("SocialModule.", "Plugin.InviteFriendTask", "begin InviteFriendTask... ");

        // doInBackground runs off the main thread, and onPostExecute then runs on the main thread
        // with its return value.
        AsyncTask<Void, Object, String> task = new AsyncTask<Void, Object, String>() {

            @Override
            protected String doInBackground(Void... params) {
                return LoginRetryHelper.requestString(InviteFriendTask.this.context, new LoginRetryHelper.StringSupplier() {
                    @Override
                    public final String get() {
                        return doInvite(intent);
                    }
                });
            }

            @Override
            protected void onPostExecute(String result) {
                // With no callback the result is dropped; a null result from the background work
                // reaches the caller as a 400 error JSON instead.
                if (callback != null) {
                    if (result == null) {
                        String erroRes = CommonUtils.buildErrorJson(400,
                                "http request exception");
                        LogUtil2.debug("SocialModule.", "Plugin.InviteFriendTask", "InviteFriendTask result is " + erroRes);
                        callback.onFinished(erroRes);//网络请求异常时直接构造返回400
                    } else {
                        LogUtil2.debug("SocialModule.", "Plugin.InviteFriendTask", "InviteFriendTask result is " + result);
                        callback.onFinished(result);
                    }
                }
            }
        };
        task.execute();
    }

    /**
     * Performs one invite request and blocks until fetchByUrl returns; the result is the decoded
     * payload, or null when checkRelationshipResult yields nothing.
     */
    final String doInvite(Intent intent) {
        List<LoginUtils.ParamPair> getParamList = new ArrayList<LoginUtils.ParamPair>();
        List<LoginUtils.ParamPair> postParamList = new ArrayList<LoginUtils.ParamPair>();
        String appid = AppKeyUtil.getAppKey(context, intent);
        String nonce = CommonUtils.generateUuid();
        String source = intent.getStringExtra("source");
        String uid = intent.getStringExtra("qid");
        String accessToken = CurrentUser.getSecondaryExtra();
        String from = intent.getStringExtra("from");
        // A missing or empty from extra falls back to "sdk"; e.g. an intent carrying only qid and
        // type sends from=sdk.
        if (TextUtils.isEmpty(from)) from = "sdk";
        // smsstat is "1" when PrivacySetter reports the user's agreement, otherwise "2".
        String smsStat = "2";
        if (PrivacySetter.getInstance().isInviteNickAgreed(context)) {
            smsStat = "1";
        }
        LogUtil2.debug("SocialModule.", "Plugin.InviteFriendTask", "smstat = ", smsStat);
        String type = intent.getStringExtra("type");
        getParamList.add(new LoginUtils.ParamPair("appid", appid));
        getParamList.add(new LoginUtils.ParamPair("nonce", nonce));
        // Optional fields are sent only when non-empty: an empty source is left out of the query,
        // and an empty type leaves suggesttype out of the body.
        if (!TextUtils.isEmpty(source)) {
            getParamList.add(new LoginUtils.ParamPair("source", source));
        }
        postParamList.add(new LoginUtils.ParamPair("from", from));
        postParamList.add(new LoginUtils.ParamPair("uid", uid));
        postParamList.add(new LoginUtils.ParamPair("access_token", accessToken));
        if (!TextUtils.isEmpty(type)) {
            postParamList.add(new LoginUtils.ParamPair("suggesttype", type));
        }
        postParamList.add(new LoginUtils.ParamPair("smsstat", smsStat));
        // A new key per request; checkRelationshipResult below needs this same value to decode the
        // reply, so it is kept in the field rather than made again.
        desKey = CommonUtils.generateRandomHex();
        String url = CommonUtils.buildSignedUrl(
                "http://api.example/9/friend/invite?",
                getParamList,
                postParamList,
                postParamList,
                desKey);

        String result = ServerAgentWrap.fetchByUrl(this.context, url);

        LogUtil2.debug("SocialModule.", "Plugin.InviteFriendTask", "appid="+appid);
        LogUtil2.debug("SocialModule.", "Plugin.InviteFriendTask", "nonce="+nonce);
        LogUtil2.debug("SocialModule.", "Plugin.InviteFriendTask", "source="+source);
        LogUtil2.debug("SocialModule.", "Plugin.InviteFriendTask", "uid="+uid);
        LogUtil2.debug("SocialModule.", "Plugin.InviteFriendTask", "suggesttype="+type);
        LogUtil2.debug("SocialModule.", "Plugin.InviteFriendTask", "url="+url);
        LogUtil2.debug("SocialModule.", "Plugin.InviteFriendTask", "result="+result);

        // Decodes the raw reply with desKey; null here makes doInvite return null.
        ResponseData responseData = CommonUtils.checkRelationshipResult("Plugin.InviteFriendTask", context, result, desKey, url);

        if(responseData!=null && responseData.json!=null){
            try {
                JSONObject json = responseData.json;
                // Missing errno or status defaults to -1, so an incomplete reply never updates the
                // contacts database.
                int errno = json.optInt("errno", -1);
                if (errno == 0) {//邀请成功
                    JSONObject jd = json.optJSONObject("data");
                    if (jd != null) {
                        int status = jd.optInt("status", -1);
                        if (1 == status) {
                            // Marks the invited uid with "1" and the current timestamp for this
                            // appid, passing empty strings for the two other arguments.
                            ContactsDatabase.getInstance(context).updateContact(uid, "", "", "1",
                                    CommonUtils.getCurrentTimestamp(), appid);
                        }
                    }
                }
            }catch (Exception e){
                // A failure while reading the reply is only logged; the payload is still returned
                // below.
                SocialLog.error("Plugin.InviteFriendTask", "invite res parse exception!", e);
            }
        }

        return responseData != null ? responseData.getPayload() : null;
    }
}
