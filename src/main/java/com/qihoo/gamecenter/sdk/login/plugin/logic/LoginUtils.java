/*
 * Builds passport request URLs for the login flows. One URL sets a new password with an SMS code.
 * The other logs in, and the method number stored in the login config picks its request. Each
 * builder fills a parameter map with a method name and fields, then passes the map with the app
 * key from AppInfo to PassportUrl.buildPassportUrl. It also tests whether an account name carries
 * the 360U prefix.
 */
package com.qihoo.gamecenter.sdk.login.plugin.logic;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.passport.PassportUrl;
import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.login.plugin.login.LoginConfig;
import com.qihoo.gamecenter.sdk.login.plugin.h.AppIdResolver;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class LoginUtils {
    /**
     * The type is fixed to "2" and des to "0". The account, SMS code and new password go into the
     * map exactly as passed in.
     */
    public static String buildSetNewPwdUrl(Context context, String account, String smsCode, String pwd) {
        HashMap params = new HashMap();
        params.put("method", "CommonAccount.findAccountPwd");
        params.put("account", account);
        params.put("type", "2");
        params.put("smscode", smsCode);
        params.put("newpwd", pwd);
        params.put("des", "0");
        LogUtil2.debug("LoginModule.", "LoginUtils", "getSetNewPwdBySmsCode params = " + params);
        String url = PassportUrl.buildPassportUrl(params, AppInfo.getAppKey(context));
        LogUtil2.debug("LoginModule.", "LoginUtils", "getSetNewPwdBySmsCode url = " + url);
        return url;
    }

    /**
     * Returns null when the config method is neither 2 nor 3, or when the field that case needs is
     * empty, so callers must handle a null URL.
     */
    public static String buildLoginUrl(Context context, LoginConfig config, Intent intent) {
        String retUrl = null;
        // Method 2 builds a UserIntf.login password request and 3 builds a mobileLoginByToken
        // request. Any other value leaves retUrl null.
        int method = config.getMethod();
        LogUtil2.debug("LoginModule.", "LoginUtils", "loigin method" + method);
        Map params;
        switch (method) {
            case 2:
                AppIdResolver.resolveSdkVersion(intent);
                // The password sent is config.getLoginMode(). When it is empty no URL is built for
                // this case.
                if (config != null && !TextUtils.isEmpty(config.getLoginMode())) {
                    params = new HashMap();
                    params.put("method", "UserIntf.login");
                    params.put("username", config.getUserName());
                    params.put("password", config.getLoginMode());
                    params.put("des", "0");
                    // isFinished() true adds is_keep_alive=1, and otherwise the parameter is left
                    // out.
                    if (config.isFinished()) {
                        params.put("is_keep_alive", "1");
                    }
                    // sc and uc are sent only as a pair: both getExtra() and getToken() must be
                    // non-empty, or neither is added.
                    if (!(TextUtils.isEmpty(config.getExtra()) || TextUtils.isEmpty(config.getToken()))) {
                        params.put("sc", config.getExtra());
                        params.put("uc", config.getToken());
                    }
                    LogUtil2.debug("LoginModule.", "LoginUtils", "getCookieUrl params = ", params);
                    retUrl = PassportUrl.buildPassportUrl(params, AppInfo.getAppKey(context));
                    LogUtil2.debug("LoginModule.", "LoginUtils", "getCookieUrl url = ", retUrl);
                }
                break;
            case 3:
                AppIdResolver.resolveSdkVersion(intent);
                // Here getAppId() supplies the token value, and an empty one leaves the URL null.
                if (config != null && !TextUtils.isEmpty(config.getAppId())) {
                    params = new HashMap();
                    params.put("method", "CommonAccount.mobileLoginByToken");
                    params.put("account", config.getUserName());
                    params.put("token", config.getAppId());
                    params.put("des", "0");
                    LogUtil2.debug("LoginModule.", "LoginUtils", "getLoginByTockenUrl params = " + params);
                    retUrl = PassportUrl.buildPassportUrl(params, AppInfo.getAppKey(context));
                    LogUtil2.debug("LoginModule.", "LoginUtils", "getLoginByTockenUrl url = ", retUrl);
                }
                break;
            default:
                break;
        }
        // This only logs. The value is returned unchanged either way.
        if (TextUtils.isEmpty(retUrl)) {
            LogUtil2.debug("LoginModule.", "LoginUtils", "login url is empty!");
        } else {
            LogUtil2.debug("LoginModule.", "LoginUtils", "login url: ", retUrl);
        }
        return retUrl;
    }

    /**
     * Upper-cases with the default locale before matching, so "360u123" matches as well as
     * "360U123". A null account throws NullPointerException.
     */
    public static boolean isQihooAccount(String account) {
        return account.toUpperCase(Locale.getDefault()).startsWith("360U");
    }
}
