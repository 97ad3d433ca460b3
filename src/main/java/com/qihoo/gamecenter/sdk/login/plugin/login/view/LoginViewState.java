/*
 * Static, process-wide holder shared by all pages; reset clears the stored account.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

/**
 * 登录各页面之间保留的输入: 找回密码、注册时最后输入的帐号或手机号, 登录成功后清除
 */
public final class LoginViewState {
    public static String lastAccount;

    public static void reset() {
        lastAccount = null;
    }
}
