/*
 * Page 11 reuses page 10's form and reset logic, and only extends the tip text with the code that
 * was read.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.social.plugin.PaymentStrings.StringKey;

import java.util.Map;

/**
 * 重置密码页(11): 验证码已从短信中自动读到, 只需输入新密码
 */
public final class ResetPwdWithoutSmsCode extends ResetPwdWithSmsCode {

    public ResetPwdWithoutSmsCode(Activity activity, String insdkVersion, Intent intent, LoginViewController controller) {
        super(activity, insdkVersion, intent, controller);
    }

    @Override
    public final void update(Map info) {
        // Must run first, because the code field gets the new code in super.update, before it is
        // read below.
        super.update(info);
        tipView.setText(string(StringKey.reset_pwd_sms_code_getted_txt) + text(codeEdit));
    }
}
