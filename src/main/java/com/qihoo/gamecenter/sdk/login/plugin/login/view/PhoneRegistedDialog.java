/*
 * Reuses SetPasswordDialog's form and both buttons, with its own title, tip and set-password
 * label; goBack clears the login state and returns to page 2.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.social.plugin.PaymentStrings.StringKey;

/**
 * 手机号已注册页(6): 一键登录的手机号已有帐号, 已用它登录; 可重置密码再进入游戏, 也可直接进入
 */
public final class PhoneRegistedDialog extends SetPasswordDialog {

    public PhoneRegistedDialog(Activity activity, String insdkVersion, Intent intent, LoginViewController controller) {
        super(activity, insdkVersion, intent, controller, StringKey.reg_phone_used_dlg_title,
                StringKey.reg_phone_used_dlg_tip, StringKey.reg_resetpwd_start_game);
    }

    /**
     * Clears the LoginLogic state left by the one-key login before showing page 2.
     */
    public final void goBack() {
        logic().resetLoginState();
        controller.showView(2, null);
    }
}
