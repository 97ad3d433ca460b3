/*
 * Fetches the current user's info from the passport endpoint, using the cookie that the
 * constructor stores in CurrentUser. The response is rewritten so that a successful login shows
 * its user under content.user. After the listener has seen the result, a failed login clears the
 * account session and starts the float service.
 */
package com.qihoo.gamecenter.sdk.login.plugin.task;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.passport.PassportUrl;
import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.login.plugin.h.AppIdResolver;
import com.qihoo.gamecenter.sdk.login.plugin.h.ErrorReporter;
import com.qihoo.gamecenter.sdk.login.plugin.h.LoginUtils;
import com.qihoo.gamecenter.sdk.login.plugin.h.AccountSession;
import com.qihoo.gamecenter.sdk.login.plugin.wrap.ServerAgentWrap;

import java.util.HashMap;

import org.json.JSONObject;

public final class LoginByQTTask extends BaseAsyncTask {

    /**
     * Written on the worker thread in convertResult and read in deliverResult on the main thread.
     * AsyncTask runs onPostExecute after doInBackground, so the read sees the final value.
     */
    private boolean loggedIn = false;

    public LoginByQTTask(Context context, Intent intent, String cookie) {
        super(context, intent);
        if (cookie != null) {
            LogUtil2.debug("LoginModule.", "LoginByQTTask", "cookie length: ", cookie.length());
        }
        // Stored even when null, which replaces any cookie stored before.
        CurrentUser.setCookie(cookie);
    }

    // On success, moves content.data to content.user
    private String convertResult(String response) {
        try {
            // For example, {"content":{"errno":0,"data":{...}}} becomes
            // {"content":{"errno":0,"user":{...}}}. A non-zero errno, a missing content object or
            // unparsable text leaves the response as received. An errno of 0 with no data object
            // sets loggedIn but leaves the text unchanged.
            JSONObject oriJo = new JSONObject(response);
            JSONObject contentJo = oriJo.getJSONObject("content");
            int errCode = contentJo.optInt("errno", -1);
            if (errCode == 0) {
                loggedIn = true;
                JSONObject dataJo = contentJo.getJSONObject("data");
                contentJo.remove("data");
                contentJo.put("user", dataJo);
                response = oriJo.toString();
            }
        } catch (Exception e) {
            ErrorReporter.errorWithThrowable("LoginByQTTask", "convert ret err!", e);
        }
        LogUtil2.debug("LoginModule.", "LoginByQTTask", "convert ret: " + response);
        return response;
    }

    @Override
    protected final String runTask(String... params) {
        AppIdResolver.resolveSdkVersion(intent);
        HashMap urlParams = new HashMap();
        urlParams.put("method", "CommonAccount.getUserInfo");
        urlParams.put("des", "0");
        LogUtil2.debug("LoginModule.", "LoginUtils", "getAutoLoginByQTUrl params = " + urlParams);
        // The method name and the des flag are the only query parameters given; the app key is
        // passed separately to the URL builder.
        String url = PassportUrl.buildPassportUrl(urlParams, AppInfo.getAppKey(this.context));
        LogUtil2.debug("LoginModule.", "LoginUtils", "getAutoLoginByQTUrl url = " + url);
        LogUtil2.debug("LoginModule.", "LoginByQTTask", "url: " + url);
        String result = ServerAgentWrap.fetchByUrlWithFlag(this.context, url, 1);
        LogUtil2.debug("LoginModule.", "LoginByQTTask", "svr ret :" + result);
        LogUtil2.debug("LoginModule.", "LoginByQTTask", "server ret qt present = ", CurrentUser.getCookie() != null);
        return convertResult(result);
    }

    @Override
    protected final void deliverResult(String result) {
        super.deliverResult(result);
        // Runs after super.deliverResult, so the listener receives the result before the session
        // is cleared.
        if (!loggedIn) {
            AccountSession.clearSession();
            LoginUtils.startFloatService(this.context);
        }
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return runTask((String[]) params);
    }

    @Override
    protected final void onPostExecute(Object result) {
        deliverResult((String) result);
    }
}
