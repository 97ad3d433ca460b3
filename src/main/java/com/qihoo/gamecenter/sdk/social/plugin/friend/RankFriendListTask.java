/*
 * Runs the online friend leaderboard request off the main thread and delivers the resulting text
 * to the callback. doInBackground hands requestRankFriends to LoginRetryHelper through
 * RankFriendListCallback. requestRankFriends builds and signs the URL, fetches it, and checks the
 * response with the key used for signing. It then fills nicknames and saves friend contacts. For a
 * logged-in user and errno 0, it also replaces the cache entry that OfflineRankFriendListTask
 * reads. The state it shares is plugin.desKey and plugin.context.
 */
package com.qihoo.gamecenter.sdk.social.plugin.friend;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.login.plugin.h.LoginUtils.ParamPair;
import com.qihoo.gamecenter.sdk.login.plugin.h.ResponseData;
import com.qihoo.gamecenter.sdk.login.plugin.wrap.ServerAgentWrap;
import com.qihoo.gamecenter.sdk.social.plugin.cache.OfflineCache;
import com.qihoo.gamecenter.sdk.social.plugin.util.AppKeyUtil;
import com.qihoo.gamecenter.sdk.social.plugin.util.CommonUtils;
import com.qihoo.gamecenter.sdk.social.plugin.util.LoginRetryHelper;
import com.qihoo.gamecenter.sdk.social.plugin.util.SocialLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

// 调用在线请求方法
// 在线请求后更新缓存
final class RankFriendListTask extends AsyncTask<Void, String, String> {

    final RankFriendListPlugin plugin;
    final Intent intent;
    final IDispatcherCallback callback;

    RankFriendListTask(RankFriendListPlugin plugin, Intent intent,
            IDispatcherCallback callback) {
        this.plugin = plugin;
        this.intent = intent;
        this.callback = callback;
    }

    /**
     * Returns one of three things: the checked payload, the raw fetched text when the check yields
     * no JSON, or an error JSON when count is below 20.
     */
    final String requestRankFriends(final Intent intent) {
        // true selects the rank/get endpoint; false or an absent extra selects rank/getapp.
        boolean isSearch = intent.getBooleanExtra(
                "fetch_platform_friends", false);
        String url = new StringBuilder("https://social.api.example/9")
                .append(isSearch ? "/rank/get?" : "/rank/getapp?").toString();
        List<ParamPair> params = new ArrayList<ParamPair>();

        String appid = AppKeyUtil.getAppKey(plugin.context, intent);
        String nonce = CommonUtils.generateUuid();
        String topnid = intent.getStringExtra("topnid");
        String orderby = intent.getStringExtra("orderby");
        String start = intent.getStringExtra("start");
        String count = intent.getStringExtra("count");
        String accessToken = CurrentUser.getSecondaryExtra();

        params.add(new ParamPair("appid", appid));
        params.add(new ParamPair("nonce", nonce));
        params.add(new ParamPair("topnid", topnid));
        params.add(new ParamPair("start", start));
        params.add(new ParamPair("count", count));

        // count小于20时直接返回错误
        if (!TextUtils.isEmpty(count)) {
            int n = 0;
            try {
                n = Integer.parseInt(count);
            } catch (Exception e) {
            }
            if (n < 20) {
                return CommonUtils.buildErrorJson(400,
                        "params count data is too small");
            }
        }

        // Only the exact string 0 means ascending. This matches RankFriendCacheKey, so the cache
        // key agrees with what was requested.
        if (!TextUtils.isEmpty(orderby) && "0".equals(orderby)) {
            params.add(new ParamPair("orderby", "asc"));
        } else {
            params.add(new ParamPair("orderby", "desc"));
        }

        List<ParamPair> sigParams = new ArrayList<ParamPair>();
        sigParams.add(new ParamPair("access_token",
                accessToken));

        // A new key for each request. It is stored on the plugin so that checkRelationshipResult
        // below receives the value that signed this URL.
        plugin.desKey = CommonUtils.generateRandomHex();
        String urlAddParams = CommonUtils.buildSignedUrl(url, params,
                sigParams, sigParams, plugin.desKey);

        String result = ServerAgentWrap
                .fetchByUrl(plugin.context, urlAddParams);
        LogUtil2.debug("SocialModule.",
                "Plugin.GetRankFriendListTask", "appid=" + appid);
        LogUtil2.debug("SocialModule.",
                "Plugin.GetRankFriendListTask", "nonce=" + nonce);
        LogUtil2.debug("SocialModule.",
                "Plugin.GetRankFriendListTask", "topnid=" + topnid);
        LogUtil2.debug("SocialModule.",
                "Plugin.GetRankFriendListTask", "start=" + start);
        LogUtil2.debug("SocialModule.",
                "Plugin.GetRankFriendListTask", "count=" + count);
        LogUtil2.debug("SocialModule.",
                "Plugin.GetRankFriendListTask", "access_token=***");
        LogUtil2.debug("SocialModule.",
                "Plugin.GetRankFriendListTask", "orderby=" + orderby);
        LogUtil2.debug("SocialModule.",
                "Plugin.GetRankFriendListTask", "DesKey=***");
        LogUtil2.debug("SocialModule.",
                "Plugin.GetRankFriendListTask", "url=" + urlAddParams);
        LogUtil2.debug("SocialModule.",
                "Plugin.GetRankFriendListTask", "result=" + result);

        // When respData or its json is null, result stays the raw fetched text, and neither
        // contacts nor cache are touched.
        ResponseData respData = CommonUtils.checkRelationshipResult(
                "Plugin.GetRankFriendListTask", plugin.context, result,
                plugin.desKey, urlAddParams);
        if (respData != null && respData.json != null) {
            // Nicks are rewritten in respData.json before the payload is read.
            RankFriendListPlugin.fillFriendNicks(plugin.context, respData.json);
            result = respData.getPayload();

            try {
                // Contacts get only the all array. A failure here is swallowed, so it cannot block
                // the cache update or the return.
                FriendListFetcher.saveFriendContacts(plugin.context,
                        RankFriendListPlugin.unwrapAllData(result), appid);
            } catch (Exception e) {
            }
            Context context = plugin.context;
            boolean isLoggedIn = CurrentUser.isLoginEnabled();
            if (isLoggedIn) {
                String cacheKey = RankFriendListPlugin.RankFriendCacheKey
                        .buildCacheKey(intent);

                // 联网请求成功，更新缓存
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int errno = jsonObject
                                .optInt("errno", -1);
                        // optInt gives -1 when errno is missing or not a number, so only an
                        // explicit 0 replaces the cached entry.
                        if (errno == 0) {
                            // 清除过期数据
                            OfflineCache.clearUserCache(context, cacheKey);

                            OfflineCache.saveUserCache(context, cacheKey,
                                    result);
                        }
                    } catch (JSONException e) {
                        SocialLog.debug(
                                "Plugin.GetRankFriendListTask",
                                "GetRankListTask setCache error is "
                                        + e.getLocalizedMessage());
                        SocialLog.error("Plugin.GetRankFriendListTask",
                                "", e);
                    }
                }
            }
        }
        return result;
    }

    @Override
    protected String doInBackground(Void... params) {
        // The request goes through LoginRetryHelper rather than being called directly; whatever
        // string the helper returns, including null, goes to onPostExecute.
        return LoginRetryHelper.requestString(plugin.context, new RankFriendListCallback(this));
    }

    @Override
    protected void onPostExecute(String result) {
        if (callback != null) {
            // A null result becomes a 400 error JSON, so the callback never receives null.
            if (result == null) {
                LogUtil2.debug("SocialModule.",
                        "Plugin.GetRankFriendListTask",
                        "GetRankFriendListTask result is "
                                + result);
                String r = CommonUtils.buildErrorJson(
                        400, "http request exception");
                callback.onFinished(r);
            } else {
                LogUtil2.debug("SocialModule.",
                        "Plugin.GetRankFriendListTask",
                        "GetRankFriendListTask result is "
                                + result);
                callback.onFinished(result);
            }
        }
    }
}
