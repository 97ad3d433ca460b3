/*
 * Builds a static page with a title, a tip and an email text, plus two actions that only ask the
 * controller for another page. The button opens page 9 and the link returns to page 2, both with
 * null info.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.qihoo.gamecenter.sdk.login.plugin.h.TextSizes;
import com.qihoo.gamecenter.sdk.social.plugin.PaymentStrings.StringKey;

/**
 * 找回密码页(3): 找回的方式, 通过手机验证找回进入输入帐号页
 */
public final class FindPasswordDialog extends LoginPage {

    public FindPasswordDialog(Activity activity, String insdkVersion, Intent intent, LoginViewController controller) {
        super(activity, insdkVersion, intent, controller);
        addText(string(StringKey.find_pwd_title), TextSizes.size18);
        addText(string(StringKey.pay_find_password_tip), TextSizes.size14);
        addText(string(StringKey.find_pwd_email), TextSizes.size14);
        addButton(string(StringKey.find_pwd_input_btn_txt), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page keeps no state of its own, so leaving it and coming back shows the same
                // fixed texts.
                FindPasswordDialog.this.controller.showView(9, null);
            }
        });
        addLink(string(StringKey.reg_back_login), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FindPasswordDialog.this.controller.showView(2, null);
            }
        });
    }
}
