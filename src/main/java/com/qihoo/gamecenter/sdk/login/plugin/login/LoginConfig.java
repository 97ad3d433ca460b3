/*
 * Holds the login parameters that LoginDispatcher reads; its method value picks which login task
 * runs. The static loginType is shared by all instances and defaults to "2". The modes "none" and
 * "auto" get special handling: getLoginMode hides both as an empty string, while isNoneMode
 * recognizes only "none".
 */
package com.qihoo.gamecenter.sdk.login.plugin.login;

import android.text.TextUtils;

public final class LoginConfig {

    /**
     * Static, so setLoginType changes the value every caller in the process sees.
     */
    private static String loginType = "2";
    private String token;
    private String loginMode;
    private String userName;
    private String extra;
    private String packageName;
    private String channelId;
    private String appId;
    /**
     * Set only by markFinished; nothing on this class clears it again.
     */
    private boolean finished = false;
    /**
     * LoginDispatcher.goLogin runs the cookie login for 2 or 3 and the QT login for 4; the default
     * 0, like any other value, starts no task.
     */
    private int method = 0;
    private boolean uiVisible = true;

    public static String getLoginType() {
        return loginType;
    }

    public static void setLoginType(String loginType) {
        LoginConfig.loginType = loginType;
    }

    public final void setMethod(int m) {
        this.method = m;
    }

    public final void setUiVisible(boolean uiVisible) {
        this.uiVisible = uiVisible;
    }

    public final String getUserName() {
        return userName;
    }

    public final void setUserName(String userName) {
        this.userName = userName;
    }

    public final String getLoginMode() {
        // Example: "auto" and "none" both return "", "phone" returns "phone", and null returns
        // null.
        if ((!TextUtils.isEmpty(this.loginMode)) && ((this.loginMode.equals("none")) || (this.loginMode.equals("auto")))) {
            return "";
        }
        return this.loginMode;
    }

    public final void setLoginMode(String loginMode) {
        this.loginMode = loginMode;
    }

    public final void setToken(String token) {
        this.token = token;
    }

    public final boolean isNoneMode() {
        // Only the literal "none" counts; "auto" also gives an empty getLoginMode but false here.
        if ((!TextUtils.isEmpty(this.loginMode)) && (this.loginMode.equals("none"))) {
            return true;
        }
        return false;
    }

    public final void markFinished() {
        this.finished = true;
    }

    public final void setExtra(String extra) {
        this.extra = extra;
    }

    public final void setAppId(String appId) {
        this.appId = appId;
    }

    public final boolean isFinished() {
        return this.finished;
    }

    public final String getToken() {
        return this.token;
    }

    public final void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public final String getExtra() {
        return this.extra;
    }

    public final void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public final String getAppId() {
        return this.appId;
    }

    public final String getPackageName() {
        return this.packageName;
    }

    public final int getMethod() {
        return this.method;
    }
}
