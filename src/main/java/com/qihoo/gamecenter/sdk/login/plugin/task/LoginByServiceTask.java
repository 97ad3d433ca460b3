/*
 * Logs in through a LoginCallback service interface rather than over HTTP directly. doRequest
 * gathers the package name, account name, app key, account type and a login URL, then calls login,
 * which fills a two-slot array. Slot 1 is the server's JSON. From it the task saves the qt cookie
 * and the qid session, and then converts the result into {"errno", "data":{code, state}, "user"}.
 */
package com.qihoo.gamecenter.sdk.login.plugin.task;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.appstore.service.LoginCallback;
import com.qihoo.gamecenter.sdk.common.account.AccountUtils;
import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.login.plugin.h.AppIdResolver;
import com.qihoo.gamecenter.sdk.login.plugin.h.ErrorReporter;
import com.qihoo.gamecenter.sdk.login.plugin.h.LoginStatUtils;
import com.qihoo.gamecenter.sdk.login.plugin.h.AccountSession;
import com.qihoo.gamecenter.sdk.login.plugin.logic.LoginUtils;
import com.qihoo.gamecenter.sdk.login.plugin.login.LoginConfig;

import org.json.JSONException;
import org.json.JSONObject;

public final class LoginByServiceTask extends AsyncRequestTask {
    private LoginConfig loginItem;
    private LoginCallback loginCallback;

    public LoginByServiceTask(Context context, Intent intent, LoginConfig loginItem, LoginCallback loginCallback) {
        super(context, intent);
        this.loginItem = loginItem;
        this.loginCallback = loginCallback;
    }

    /**
     * Example: errno 0 with {"auth_code":"a","state":"s","qid":"1"} gives
     * {"errno":0,"user":{"qid":"1"},"data":{"code":"a","state":"s"}}. A non-zero errno gives only
     * {"errno":N}. If the result cannot be parsed when errno is 0, the exception is reported and
     * {"errno":0} is returned.
     */
    private static String convertJsonString(int errno, String result) {
        LogUtil2.debug("LoginModule.", "Plugin.LoginByServiceTask", result);
        JSONObject returnJo = new JSONObject();
        try {
            returnJo.put("errno", errno);
            if (errno == 0) {
                JSONObject dataJo = new JSONObject();
                JSONObject resultJo = new JSONObject(result);
                dataJo.put("code", resultJo.optString("auth_code", ""));
                dataJo.put("state", resultJo.optString("state", ""));
                // A "fields" object is used whole as the user; without one, the user object holds
                // only the qid.
                JSONObject userJo = resultJo.optJSONObject("fields");
                if (userJo == null) {
                    userJo = new JSONObject();
                    String qid = resultJo.optString("qid");
                    // optString yields an empty string when qid is absent, so the user object then
                    // carries an empty qid.
                    if(qid != null){
                        userJo.put("qid", qid);
                    }
                }
                returnJo.put("user", userJo);
                returnJo.put("data", dataJo);
            }
        } catch (JSONException e) {
            ErrorReporter.errorWithThrowable("Plugin.LoginByServiceTask", "", e);
        }
        String json = returnJo.toString();
        LogUtil2.debug("LoginModule.", "Plugin.LoginByServiceTask", "convertJsonString: " + json);
        return json;
    }


    // Returns whether the server response carried a qt cookie
    private static boolean saveCookies(Context context, String serverRet) {
        // The qt value is saved only when it is non-empty and contains ";", split into pieces at
        // each ";". A qt without ";" still counts as present. Unparsable text returns false before
        // the qid step.
        boolean hasCookie = false;
        JSONObject jo = null;
        try {
            jo = new JSONObject(serverRet);
            if (jo.has("qt")) {
                String cookie = jo.getString("qt");
                hasCookie = true;
                LogUtil2.debug("LoginModule.", "LoginCookieUtils", "saveCookie(String cookie, String separator) --> separator=;\uff0c Cookie length = " + cookie.length());
                if (!TextUtils.isEmpty(cookie) && cookie.indexOf(";") != -1) {
                    CurrentUser.saveCookie(cookie.split(";"));
                }
            }
        } catch (JSONException e) {
            ErrorReporter.errorWithThrowable("Plugin.LoginByServiceTask", "", e);
            return false;
        }

        try {
            // The qid is saved to the account session whether or not a qt cookie was present.
            if (jo.has("qid")) {
                String qid = jo.getString("qid");
                AccountSession.saveSession(context, qid);
            }
        } catch (JSONException e) {
            ErrorReporter.errorWithThrowable("Plugin.LoginByServiceTask", "", e);
        }

        return hasCookie;
    }


    @Override
    protected final String doRequest() {
        String result = null;
        if (this.loginCallback != null) {
            String packageName = this.context.getPackageName();
            String accountName = this.loginItem.getUserName();
            String appId = AppIdResolver.resolveAppKey(this.context, this.intent);
            int accountType = AccountUtils.checkAccountType(accountName);
            String loginUrl = LoginUtils.buildLoginUrl(this.context, this.loginItem, this.intent);
            // The callee fills both slots; slot 0 is only logged, and slot 1 is the server JSON
            // used below.
            String[] retParams = new String[2];
            try {
                int errNo = this.loginCallback.login(packageName, accountName, appId, accountType, loginUrl, null, retParams);
                LogUtil2.debug("LoginModule.", "Plugin.LoginByServiceTask", "result[0]=" + (retParams[0] == null ? "null" : retParams[0]));
                LogUtil2.debug("LoginModule.", "Plugin.LoginByServiceTask", "result[1]=" + (retParams[1] == null ? "null" : retParams[1]));
                String serverRet = retParams[1];
                // Errors 5099 and 99102 are left out of the API error report, as is success.
                if (errNo != 0 && errNo != 5099 && errNo != 99102) {
                    LoginStatUtils.reportApiError(context, String.valueOf(errNo), loginUrl, serverRet, true);
                }
                // Runs for every errNo, so any qt and qid in the server JSON are saved even when
                // the login failed.
                saveCookies(this.context, serverRet);
                LogUtil2.debug("LoginModule.", "Plugin.LoginByServiceTask", "errno:" + errNo);
                result = convertJsonString(errNo, serverRet);
            } catch (Exception e) {
                ErrorReporter.errorWithThrowable("Plugin.LoginByServiceTask", "", e);
            }
        }
        return result;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return doRequest();
    }
}
