/*
 * update stores the phone number and prefills any auto-read code. The resend link asks for a new
 * code for that number. register validates the code and password, calls busy, then request, and on
 * errno 0 hands the credentials to page 2. The phone is set only by update, so resend and register
 * both use the value from the latest update.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.qihoo.gamecenter.sdk.login.plugin.h.RegisterUtils;
import com.qihoo.gamecenter.sdk.login.plugin.h.TextSizes;
import com.qihoo.gamecenter.sdk.social.plugin.PaymentStrings.StringKey;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 等待注册验证码页(8): 输入短信验证码和密码注册手机号帐号, 注册后登录
 */
public final class RegWaitSmsCodeDialog extends LoginPage {
    private final EditText codeEdit;
    private final EditText pwdEdit;
    /**
     * Stays null until update runs; value() makes it "" when the map has no account.
     */
    private String phone;

    public RegWaitSmsCodeDialog(Activity activity, String insdkVersion, Intent intent, LoginViewController controller) {
        super(activity, insdkVersion, intent, controller);
        addText(string(StringKey.reg_wait_sms_tip), TextSizes.size14);
        codeEdit = addField(string(StringKey.reg_wait_sms_edit_code_txt), false);
        addLink(string(StringKey.reg_wait_sms_refetch_btn_txt), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resends as a new account. On success, the auto-read smscode replaces the field
                // text, and that text becomes "" when no code was read.
                sendSmsCode(phone, true, new Reply() {
                    @Override
                    public void onReply(JSONObject json) {
                        if (json != null && json.optInt("errno", -1) == 0) {
                            codeEdit.setText(json.optString("smscode"));
                        } else {
                            toastError(json, StringKey.reg_sms_send_fail);
                        }
                    }
                });
            }
        });
        // The hint is formatted with 6 and 20, the same bounds that register checks.
        pwdEdit = addField(String.format(string(StringKey.reg_pwd_hint), 6, 20), true);
        addButton(string(StringKey.reg_wait_sms_btn_txt), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });
    }

    /** info: account 手机号, smscode 自动读到的验证码 */
    @Override
    public final void update(Map info) {
        show();
        phone = value(info, "account");
        codeEdit.setText(value(info, "smscode"));
    }

    private void register() {
        String code = text(codeEdit);
        // Not trimmed, so spaces count toward the length.
        final String pwd = pwdEdit.getText().toString();
        if (TextUtils.isEmpty(code)) {
            toast(string(StringKey.error_empty_sms_code));
            return;
        }
        // A length outside 6..20, or a weak password, is rejected. Under 6 characters shows
        // reg_pwd_empty; anything else rejected shows reg_pwd_poor. For example, 5 characters
        // gives empty and 21 gives poor.
        if (pwd.length() < 6 || pwd.length() > 20 || RegisterUtils.isWeakPassword(pwd)) {
            toast(string(pwd.length() < 6 ? StringKey.reg_pwd_empty : StringKey.reg_pwd_poor));
            return;
        }
        busy(string(StringKey.reg_account_process));
        request(RegisterUtils.buildRegisterWithSmsCodeUrl(activity, phone, pwd, code), new Reply() {
            @Override
            public void onReply(JSONObject json) {
                // Reported before errno is checked, so a null reply is reported as the text
                // "null".
                RegisterUtils.reportRegisterEnd(String.valueOf(json), "phone");
                if (json == null || json.optInt("errno", -1) != 0) {
                    toastError(json, StringKey.reg_network_error);
                    return;
                }
                // login_type "reg" travels with the new credentials to page 2.
                Map info = new HashMap();
                info.put("login_name", phone);
                info.put("login_pwd", pwd);
                info.put("login_type", "reg");
                controller.showView(2, info);
            }
        });
    }
}
