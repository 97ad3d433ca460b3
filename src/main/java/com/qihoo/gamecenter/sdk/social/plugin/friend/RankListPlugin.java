/*
 * Entry point for the full game leaderboard. When CurrentUser.isExitEnabled() is true, execute
 * hands the request to OfflineRankListTask, which reads cached text. Otherwise it hands it to
 * RankListTask, which calls requestRankList here on a background thread. requestRankList signs and
 * fetches the rank/getall URL and checks the response with the key it generated. It then fills
 * nicknames with RankFriendListPlugin.fillFriendNicks, and for a logged-in user with errno 0 it
 * replaces the cache entry under the RankListCacheKey key. The offline task reads that same key,
 * so both sides must build it from the same intent extras.
 */
package com.qihoo.gamecenter.sdk.social.plugin.friend;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.ActionDispatcher;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.login.plugin.h.LoginUtils.ParamPair;
import com.qihoo.gamecenter.sdk.login.plugin.h.ResponseData;
import com.qihoo.gamecenter.sdk.login.plugin.wrap.ServerAgentWrap;
import com.qihoo.gamecenter.sdk.social.plugin.cache.OfflineCache;
import com.qihoo.gamecenter.sdk.social.plugin.util.AppKeyUtil;
import com.qihoo.gamecenter.sdk.social.plugin.util.CommonUtils;
import com.qihoo.gamecenter.sdk.social.plugin.util.SocialLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开放接口：游戏排行榜(兼容离线数据)
 * 接口实现：离线时读取本地缓存，在线时请求Server
 */
public final class RankListPlugin implements ActionDispatcher.Executable {

    Context context;
    /**
     * A fresh random hex value for each request, written before signing and read by
     * checkRelationshipResult in the same call; concurrent requests on one plugin share this
     * field.
     */
    private String desKey;

    public RankListPlugin(Context context) {
        this.context = context;
    }

    @Override
    public final void execute(final Context context, final Intent intent,
            final IDispatcherCallback callback) {
        LogUtil2.debug("SocialModule.", "Plugin.GetRankListTask",
                "begin GetRankListTask... ");
        /* 离线模式：读取本地缓存 */
        if (CurrentUser.isExitEnabled()) {
            LogUtil2.debug("SocialModule.", "GetRankListTaskOfflineMode",
                    "run Entry!");
            // The offline task uses the context passed to execute, while requestRankList uses the
            // context given to the constructor.
            new OfflineRankListTask(context, intent, callback).execute();
            return;
        }
        /* 否则执行在线请求 */
        else {
            new RankListTask(this, intent, callback).execute();
            return;
        }
    }

    // 生成缓存key中传参的固定格式
    // 加入更多筛选参数时，修改此处
    final static class RankListCacheKey {
        /**
         * Missing extras are appended as the text null. Example: start 0, count 20, topnid 5,
         * orderby 1 gives GetRankListTaskCache__0_20_5_desc, with two underscores after Cache
         * because the prefix already ends in one.
         */
        public static String buildCacheKey(Intent intent) {
            StringBuilder b = new StringBuilder();
            String start = intent.getStringExtra("start");
            String count = intent.getStringExtra("count");
            String topnid = intent.getStringExtra("topnid");
            String orderby = intent.getStringExtra("orderby");
            if (TextUtils.isEmpty(orderby) || !"0".equals(orderby)) {
                orderby = "desc";
            } else {
                orderby = "asc";
            }
            b.append("GetRankListTaskCache_")
                    .append("_").append(start).append("_").append(count)
                    .append("_").append(topnid).append("_").append(orderby);
            return b.toString();
        }
    }

    /**
     * 排行榜联网请求，耗时
     */
    final String requestRankList(final Intent intent) {
        // Unlike the friend request, this one always uses rank/getall and does not check a lower
        // bound on count.
        String url = "https://social.api.example/9/rank/getall?";

        List<ParamPair> params = new ArrayList<ParamPair>();

        String appid = AppKeyUtil.getAppKey(context, intent);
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

        // Only the exact string 0 sends asc, the same rule RankListCacheKey applies, so the saved
        // key agrees with the order requested.
        if (!TextUtils.isEmpty(orderby) && "0".equals(orderby)) {
            params.add(new ParamPair("orderby", "asc"));
        } else {
            params.add(new ParamPair("orderby", "desc"));
        }

        List<ParamPair> sigParams = new ArrayList<ParamPair>();
        sigParams.add(new ParamPair("access_token",
                accessToken));

        // Must be set before buildSignedUrl and kept until checkRelationshipResult below, which
        // uses the same value.
        desKey = CommonUtils.generateRandomHex();
        String urlAddParams = CommonUtils.buildSignedUrl(url, params,
                sigParams, sigParams, desKey);

        String result = ServerAgentWrap.fetchByUrl(context, urlAddParams);
        LogUtil2.debug("SocialModule.", "Plugin.GetRankListTask",
                "appid=" + appid);
        LogUtil2.debug("SocialModule.", "Plugin.GetRankListTask",
                "nonce=" + nonce);
        LogUtil2.debug("SocialModule.", "Plugin.GetRankListTask",
                "topnid=" + topnid);
        LogUtil2.debug("SocialModule.", "Plugin.GetRankListTask",
                "start=" + start);
        LogUtil2.debug("SocialModule.", "Plugin.GetRankListTask",
                "count=" + count);
        LogUtil2.debug("SocialModule.", "Plugin.GetRankListTask",
                "access_token=***");
        LogUtil2.debug("SocialModule.", "Plugin.GetRankListTask",
                "orderby=" + orderby);
        LogUtil2.debug("SocialModule.", "Plugin.GetRankListTask", "DesKey=***");
        LogUtil2.debug("SocialModule.", "Plugin.GetRankListTask", "url="
                + urlAddParams);
        LogUtil2.debug("SocialModule.", "Plugin.GetRankListTask", "result="
                + result);

        // A null respData or json leaves result as the raw fetched text, and nothing is cached.
        ResponseData respData = CommonUtils.checkRelationshipResult(
                "Plugin.GetRankListTask", context, result, desKey,
                urlAddParams);
        if (respData != null && respData.json != null) {
            // Reuses the friend-list nick filler, which only touches self and all under data and
            // does nothing visible if they are absent.
            RankFriendListPlugin.fillFriendNicks(context, respData.json);
            result = respData.getPayload();
            LogUtil2.debug("SocialModule.", "Plugin.GetRankListTask",
                    "GetRankListTask nick is " + result);

            Context context = this.context;
            boolean isLoggedIn = CurrentUser.isLoginEnabled();

            if (isLoggedIn) {
                String cacheKey = RankListCacheKey.buildCacheKey(intent);
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int errno = jsonObject
                                .optInt("errno", -1);
                        // A missing or non-numeric errno reads as -1, so only an explicit 0 clears
                        // and rewrites the cache entry.
                        if (errno == 0) {
                            // 清除过期数据
                            OfflineCache.clearUserCache(context, cacheKey);
                            // 存储新数据
                            OfflineCache.saveUserCache(context, cacheKey,
                                    result);
                        }
                    } catch (JSONException e) {
                        SocialLog.debug(
                                "Plugin.GetRankListTask",
                                "GetRankListTask setCache error is "
                                        + e.getLocalizedMessage());
                        SocialLog.error("Plugin.GetRankListTask", "", e);
                    }
                }
            }
        }
        return result;
    }

}
