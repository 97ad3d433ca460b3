/*
 * Runs RankListPlugin.requestRankList on a background thread through LoginRetryHelper and
 * RankListCallback, then hands the resulting text to the callback on the main thread. The plugin
 * does the network, response check and cache work; this class only schedules that work and turns a
 * null result into a 400 error JSON.
 */
package com.qihoo.gamecenter.sdk.social.plugin.friend;

import android.content.Intent;
import android.os.AsyncTask;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.social.plugin.util.CommonUtils;
import com.qihoo.gamecenter.sdk.social.plugin.util.LoginRetryHelper;

// 调用在线请求方法
// 在线请求后更新缓存
final class RankListTask extends AsyncTask<Void, String, String> {
    final RankListPlugin plugin;
    final Intent intent;
    final IDispatcherCallback callback;

    RankListTask(RankListPlugin plugin, Intent intent,
            IDispatcherCallback callback) {
        super();
        this.plugin = plugin;
        this.intent = intent;
        this.callback = callback;
    }

    /**
     * 真正的联网请求，耗时
     */
    @Override
    protected String doInBackground(Void... params) {
        // Passes plugin.context, the context from the plugin's constructor, rather than the one
        // handed to execute.
        return LoginRetryHelper.requestString(plugin.context, new RankListCallback(this));
    }

    @Override
    protected void onPostExecute(String result) {
        if (callback != null) {
            // Null becomes a 400 error JSON, so the callback never receives null; with no
            // callback, the result is dropped.
            if (result == null) {
                LogUtil2.debug("SocialModule.", "Plugin.GetRankListTask",
                        "GetRankListTask result is " + result);
                String r = CommonUtils.buildErrorJson(
                        400, "http request exception");
                callback.onFinished(r);
            } else {
                LogUtil2.debug("SocialModule.", "Plugin.GetRankListTask",
                        "GetRankListTask result is " + result);
                callback.onFinished(result);
            }
        }
    }
}
