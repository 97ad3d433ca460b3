/*
 * Sends the social-account login request and reshapes its reply into a token result.
 * fetchLoginResult builds a signed request either for a new access token (device, channel and
 * login-type fields) or from an existing token. It adds one-shot login and registration timing
 * figures from plugin preferences, fetches the URL and parses the reply with the key it generated.
 * LoginResultDispatcher also calls it directly. runTask calls it with the local token, reshapes a
 * parsed reply with convertToTokenResult, and wraps it in an error_code/error_msg/content
 * envelope.
 */
package com.qihoo.gamecenter.sdk.login.plugin.task;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.common.util.Md5Util;
import com.qihoo.gamecenter.sdk.login.plugin.h.AppIdResolver;
import com.qihoo.gamecenter.sdk.login.plugin.h.ErrorReporter;
import com.qihoo.gamecenter.sdk.login.plugin.h.LoginUtils;
import com.qihoo.gamecenter.sdk.login.plugin.h.PluginPrefs;
import com.qihoo.gamecenter.sdk.login.plugin.h.ResponseData;
import com.qihoo.gamecenter.sdk.login.plugin.wrap.ServerAgentWrap;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class SocialUserLoginTask extends BaseAsyncTask {
    /**
     * Only ever null here, so runTask always takes the new-token branch and convertToTokenResult
     * gets a null fallback.
     */
    private String localAccessToken = null;

    public SocialUserLoginTask(Context context, Intent intent) {
        super(context, intent);
        this.localAccessToken = null;
    }

    public static ResponseData fetchLoginResult(Context context, Intent intent, String accessToken) {
        // appid and nonce are the URL parameters, and every other pair goes in signParams; the
        // nonce is a fresh random UUID on each call.
        List urlParams = new ArrayList();
        String appId = AppInfo.getAppKey(context);
        String nonce = LoginUtils.randomUuid();
        urlParams.add(new LoginUtils.ParamPair("appid", appId));
        urlParams.add(new LoginUtils.ParamPair("nonce", nonce));
        List signParams = new ArrayList();
        // A null or empty token selects the new-token branch; LoginResultDispatcher only passes
        // non-empty tokens, so it always takes the other branch.
        if (TextUtils.isEmpty(accessToken)) {
            LogUtil2.debug("LoginModule.", "Login.SocialUserLoginTask", "fetch new access token!");
            String version = "Qhopensdk-".concat(LoginUtils.getClientKey());
            // mid is the MD5 of the device id from resolveImei.
            String mid = Md5Util.md5(AppIdResolver.resolveImei(context, null));
            String channel = AppInfo.getChannel(context);
            // A missing extra gives null here.
            String loginType = intent.getStringExtra("login_type");
            LogUtil2.debug("LoginModule.", "Login.SocialUserLoginTask", "ver = ", version);
            LogUtil2.debug("LoginModule.", "Login.SocialUserLoginTask", "mid = ", mid);
            LogUtil2.debug("LoginModule.", "Login.SocialUserLoginTask", "channel", channel);
            LogUtil2.debug("LoginModule.", "Login.SocialUserLoginTask", "login_type = ", loginType);
            LogUtil2.debug("LoginModule.", "Login.SocialUserLoginTask", "client_id = ", appId);
            signParams.add(new LoginUtils.ParamPair("version", version));
            signParams.add(new LoginUtils.ParamPair("mid", mid));
            signParams.add(new LoginUtils.ParamPair("DChannel", channel));
            signParams.add(new LoginUtils.ParamPair("oauth2_login_type", loginType));
            signParams.add(new LoginUtils.ParamPair("client_id", appId));
        } else {
            LogUtil2.debug("LoginModule.", "Login.SocialUserLoginTask", "use local access_token = ", "***");
            signParams.add(new LoginUtils.ParamPair("access_token", accessToken));
        }
        // Each figure is read and then reset to 0 (the type to empty) before the request, so a
        // value goes out at most once even if the request fails; for example, a stored 1500 is
        // sent as logincost=1500 now and not on the next call.
        long loginCost = PluginPrefs.readLong(context, "last_login_time_cost");
        PluginPrefs.saveLong(context, "last_login_time_cost", 0L);
        long regCost = PluginPrefs.readLong(context, "last_reg_time_cost");
        PluginPrefs.saveLong(context, "last_reg_time_cost", 0L);
        String regType = PluginPrefs.readPluginString(context, "last_reg_type");
        PluginPrefs.savePluginString(context, "last_reg_type", "");
        LogUtil2.debug("LoginModule.", "Login.SocialUserLoginTask", "logincost = ", Long.valueOf(loginCost));
        LogUtil2.debug("LoginModule.", "Login.SocialUserLoginTask", "regcost = ", Long.valueOf(regCost));
        LogUtil2.debug("LoginModule.", "Login.SocialUserLoginTask", "regtype = ", regType);
        if (loginCost > 0) {
            signParams.add(new LoginUtils.ParamPair("logincost", String.valueOf(loginCost)));
        }
        // regcost and regtype are sent only together: a positive cost with an empty type sends
        // neither.
        if (regCost > 0 && !TextUtils.isEmpty(regType)) {
            signParams.add(new LoginUtils.ParamPair("regcost", String.valueOf(regCost)));
            signParams.add(new LoginUtils.ParamPair("regtype", regType));
        }
        String sdkVersion = LoginUtils.getClientKey();
        signParams.add(new LoginUtils.ParamPair("sdkver", sdkVersion));
        // A new random key on each call is given both to buildSignedUrl and to
        // parseRelationshipResult, so each reply is handled with the key of its own request.
        String desKey = LoginUtils.randomHexPrefix();
        String url = LoginUtils.buildSignedUrl("http://social.example/9/user/login?", urlParams, signParams,
                signParams, desKey);
        LogUtil2.debug("LoginModule.", "Login.SocialUserLoginTask", "appid=", appId);
        LogUtil2.debug("LoginModule.", "Login.SocialUserLoginTask", "nonce=", nonce);
        LogUtil2.debug("LoginModule.", "Login.SocialUserLoginTask", "access_token=", "***");
        LogUtil2.debug("LoginModule.", "Login.SocialUserLoginTask", "DesKey=", "***");
        LogUtil2.debug("LoginModule.", "Login.SocialUserLoginTask", "sdkver = ", sdkVersion);
        LogUtil2.debug("LoginModule.", "Login.SocialUserLoginTask", "url=", url);
        // A blocking network call on the calling thread.
        String response = ServerAgentWrap.fetchByUrl(context, url);
        LogUtil2.debug("LoginModule.", "Login.SocialUserLoginTask", "server ret =", response);
        return LoginUtils.parseRelationshipResult("Login.SocialUserLoginTask", context, response, desKey, url);
    }

    /**
     * Only an errno 0 reply is reshaped into access_token (the fallback if accessToken is empty),
     * expires_in, empty refresh_token and scope, and the original reply as user_login_res. Any
     * other reply passes through unchanged. A null reply gives null, and so does a reply missing
     * data, accessinfo or token_info, after it is reported.
     */
    private static JSONObject convertToTokenResult(JSONObject userLoginJSONObject, String fallbackToken) {
        JSONObject result;
        if (userLoginJSONObject == null) {
            result = null;
        } else {
            try {
                if (userLoginJSONObject.optInt("errno", -1) == 0) {
                    result = new JSONObject();
                    JSONObject accessInfo = userLoginJSONObject.getJSONObject("data").getJSONObject("accessinfo");
                    String token = accessInfo.optString("accessToken", "");
                    if (TextUtils.isEmpty(token)) {
                        token = fallbackToken;
                    }
                    // Unlike LoginResultDispatcher, a missing or unparsable expires_in becomes 0
                    // here instead of failing.
                    long expiresIn = accessInfo.getJSONObject("token_info").optLong("expires_in", 0L);
                    result.put("access_token", token);
                    result.put("expires_in", expiresIn);
                    result.put("refresh_token", "");
                    result.put("scope", "");
                    result.put("user_login_res", userLoginJSONObject);
                } else {
                    result = userLoginJSONObject;
                }
            } catch (Exception e) {
                ErrorReporter.errorWithThrowable("Login.SocialUserLoginTask", "convertUserLoginJSONResult error!", e);
                result = null;
            }
        }
        return result;
    }

    @Override
    protected final String runTask(String... params) {
        String payload;
        ResponseData loginResult = fetchLoginResult(this.context, this.intent, this.localAccessToken);
        // Without parsed JSON, the response's raw payload is returned without the envelope, or
        // null when there is no response.
        if (loginResult == null || loginResult.json == null) {
            payload = loginResult == null ? null : loginResult.getPayload();
        } else {
            // error_code is 0 even for a server reply with errno other than 0. If conversion
            // returns null, putting null as content removes that key.
            loginResult.json = convertToTokenResult(loginResult.json, this.localAccessToken);
            try {
                JSONObject result = new JSONObject();
                result.put("error_code", 0);
                result.put("error_msg", "ok");
                result.put("content", loginResult.json);
                payload = result.toString();
            } catch (Exception e) {
                ErrorReporter.errorWithThrowable("Login.SocialUserLoginTask", "doInBackground err", e);
                // If building the envelope throws, the caller gets the raw payload instead.
                return loginResult.getPayload();
            }
        }
        return payload;
    }
}
