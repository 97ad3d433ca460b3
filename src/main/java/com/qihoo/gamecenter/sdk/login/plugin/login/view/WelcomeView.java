/*
 * Process-wide singleton that shows a short toast made of the given text, a space, the user name
 * and the welcome string.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.content.Context;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.social.plugin.PaymentStrings;

/**
 * 登录成功后的欢迎提示: "360帐号 user,欢迎您！"
 */
public final class WelcomeView {
    private static WelcomeView instance;
    private final Context context;

    private WelcomeView(Context context) {
        // Keeps the application context, so the singleton holds no activity; the first caller's
        // context is the one used.
        this.context = context.getApplicationContext();
    }

    public static synchronized WelcomeView getInstance(Context context) {
        if (instance == null) {
            instance = new WelcomeView(context);
        }
        return instance;
    }

    public final void show(String userName, String text) {
        // For example, text "A" and user "u" give "A u" followed by the welcome string.
        ToastUtil.showToast(context, text + " " + userName + PaymentStrings.getString(PaymentStrings.StringKey.welcome),
                Toast.LENGTH_SHORT);
    }
}
