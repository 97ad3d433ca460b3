/*
 * Serves the friend leaderboard without using the network. On a background thread it reads the
 * text stored under the key from RankFriendListPlugin.RankFriendCacheKey, then hands that text to
 * the callback on the main thread. If there is no login user or no cached text, it returns an
 * error JSON with code 0, so the callback still fires. The key must match the one
 * RankFriendListTask writes after a successful online request, or this task finds nothing.
 */
package com.qihoo.gamecenter.sdk.social.plugin.friend;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.social.plugin.cache.OfflineCache;
import com.qihoo.gamecenter.sdk.social.plugin.util.CommonUtils;
import com.qihoo.gamecenter.sdk.social.plugin.util.SdkPrefs;

// 离线请求类
// 1.读取本地缓存中的排行数据
// 2.回调onFinished
final class OfflineRankFriendListTask extends AsyncTask<Void, String, String> {
    /**
     * The context handed to execute by the caller, not the plugin's field; used for the login-user
     * lookup and the cache read.
     */
    final Context context;
    final Intent intent;
    final IDispatcherCallback callback;

    OfflineRankFriendListTask(Context context, Intent intent,
            IDispatcherCallback callback) {
        super();
        this.context = context;
        this.intent = intent;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(Void... args) {
        String loginUser = SdkPrefs.getLoginUser(context);
        if (TextUtils.isEmpty(loginUser)) {
            return CommonUtils.buildErrorJson(0, "no data found");
        }

        // Built from the same intent extras as the online request, so a request with start, count,
        // topnid and orderby equal to an earlier online call reads that call's stored result.
        String cacheKey = RankFriendListPlugin.RankFriendCacheKey
                .buildCacheKey(intent);
        String result = OfflineCache.getUserCache(context, cacheKey);

        if (TextUtils.isEmpty(result)) {
            result = CommonUtils.buildErrorJson(0, "no data found");
        }

        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        // A null callback drops the result. A null result becomes a 400 error JSON, so the
        // callback never receives null.
        if (callback != null) {
            if (result == null) {
                LogUtil2.debug("SocialModule.",
                        "GetRankFriendListTaskOfflineMode",
                        "GetRankFriendListTask result is null");
                String r = CommonUtils.buildErrorJson(
                        400, "http request exception");
                callback.onFinished(r);
            } else {
                LogUtil2.debug("SocialModule.",
                        "GetRankFriendListTaskOfflineMode",
                        "GetRankFriendListTask result is " + result);
                callback.onFinished(result);
            }
        }
    }

}
