/*
 * Builds an OAuth2 authorize URL once, in the constructor, and fetches it on a background thread
 * when the task runs. The URL carries the app key, a channel, an MD5 hash of the device
 * identifier, a client version string and the current login type. The fetched body is the task's
 * result, and BaseAsyncTask delivers it on the main thread to the listener given to execute3.
 */
package com.qihoo.gamecenter.sdk.login.plugin.task;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.common.util.Md5Util;
import com.qihoo.gamecenter.sdk.login.plugin.h.AppIdResolver;
import com.qihoo.gamecenter.sdk.login.plugin.h.LoginUtils;
import com.qihoo.gamecenter.sdk.login.plugin.login.LoginConfig;
import com.qihoo.gamecenter.sdk.login.plugin.wrap.ServerAgentWrap;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public final class AuthorizeUrlTask extends BaseAsyncTask {

    private ArrayList nameValuePairs;
    /**
     * Fixed at construction, so a later change to the channel, login type or client key does not
     * affect a task that has already been created.
     */
    private String authUrl;

    public AuthorizeUrlTask(Context context, Intent intent) {
        super(context, intent);
        String appId = AppIdResolver.resolveAppKey(context, intent);
        String channel = null;
        if (intent != null) {
            channel = intent.getStringExtra("app_channel");
        }
        // The channel is taken from the "app_channel" extra first, then from AppInfo for the
        // context, then from the literal "default", so DChannel always has a value; a null intent
        // goes straight to the AppInfo lookup.
        if (TextUtils.isEmpty(channel)) {
            channel = AppInfo.getChannel(context);
        }
        if (TextUtils.isEmpty(channel)) {
            channel = "default";
        }
        // The device identifier is never placed in the URL as is: only its MD5 digest goes out, as
        // the mid parameter below.
        String deviceId = AppIdResolver.resolveImei(context, intent);
        StringBuilder builder = new StringBuilder("https://openapi.example/oauth2/authorize.json?client_id=" + appId);
        builder.append("&response_type=").append("token");
        builder.append("&redirect_uri=oob");
        builder.append("&state=test_state111");
        builder.append("&scope=").append("basic");
        String url = builder.append("&version=" + ("Qhopensdk-".concat(LoginUtils.getClientKey())))
                .append("&mid=" + Md5Util.md5(deviceId))
                .append("&DChannel=" + channel)
                .append("&display=mobile.cli_v1")
                .append("&oauth2_login_type=" + LoginConfig.getLoginType()).toString();
        LogUtil2.debug("LoginModule.", "LoginUtils", "auth url: ", url);
        authUrl = url;
        nameValuePairs = new ArrayList();
        nameValuePairs.add(new BasicNameValuePair("authorize", "sdk_by_cookie"));
    }

    @Override
    protected final String runTask(String... params) {
        // Runs on the worker thread; the string returned by the fetch becomes the result that
        // onPostExecute passes to deliverResult.
        return ServerAgentWrap.fetchByUrlWithFlag(context, authUrl, 3);
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // The cast works because execute3 hands its String varargs array through to
        // AsyncTask.execute unchanged.
        return runTask((String[])params);
    }

}
