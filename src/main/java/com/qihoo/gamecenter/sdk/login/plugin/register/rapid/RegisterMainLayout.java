/*
 * Account-and-password registration page. It validates input locally, sends a register request,
 * and on success shows a dialog. That dialog's confirm button hands the credentials back to the
 * caller under result code 101. The phone-registration link returns 102 with an empty intent, and
 * the back link closes the page without setting a result. Checks run in order: empty account,
 * account containing Chinese, then password length and strength. The first failing check shows its
 * toast and stops.
 */
package com.qihoo.gamecenter.sdk.login.plugin.register.rapid;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.qihoo.gamecenter.sdk.login.plugin.h.AppIdResolver;
import com.qihoo.gamecenter.sdk.login.plugin.h.RegisterUtils;
import com.qihoo.gamecenter.sdk.login.plugin.h.TextSizes;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.LoginPage;
import com.qihoo.gamecenter.sdk.login.plugin.register.dialog.RegisterDialog;
import com.qihoo.gamecenter.sdk.social.plugin.PaymentStrings.StringKey;

import org.json.JSONObject;

/**
 * 快速注册(259): 帐号和密码注册 360 帐号; 成功后把帐号和密码作为结果 101 交回登录界面, 选择手机号注册时结果为 102
 */
public final class RegisterMainLayout extends LoginPage {
    private final EditText accountEdit;
    private final EditText pwdEdit;

    public RegisterMainLayout(Activity activity, Intent intent) {
        super(activity, AppIdResolver.resolveSdkVersion(intent), intent, null);
        addText(string(StringKey.reg_name_tab), TextSizes.size18);
        accountEdit = addField(string(StringKey.reg_name_hint), false);
        // The hint is filled with 6 and 20, the same bounds that register enforces.
        pwdEdit = addField(String.format(string(StringKey.reg_pwd_hint), 6, 20), true);
        addButton(string(StringKey.reg_btn), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });
        addLink(string(StringKey.reg_phone_tab), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent is empty, so the caller tells this case apart by result code alone.
                RegisterMainLayout.this.activity.setResult(102, new Intent());
                RegisterMainLayout.this.activity.finish();
            }
        });
        addLink(string(StringKey.reg_back_login), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No setResult here, so the caller gets whatever result the activity already
                // holds.
                RegisterMainLayout.this.activity.finish();
            }
        });
    }

    public final boolean handleBackPressed() {
        return false;
    }

    private void register() {
        final String account = text(accountEdit);
        // The password is read straight from the field, unlike the account, which goes through
        // text().
        final String pwd = pwdEdit.getText().toString();
        if (TextUtils.isEmpty(account)) {
            toast(string(StringKey.reg_name_empty));
            return;
        }
        if (RegisterUtils.containsChinese(account)) {
            toast(string(StringKey.reg_name_have_chinese));
            return;
        }
        // Examples: a 3-character password shows reg_pwd_empty. A 25-character one, or an
        // 8-character one that isWeakPassword rejects, shows reg_pwd_poor.
        if (pwd.length() < 6 || pwd.length() > 20 || RegisterUtils.isWeakPassword(pwd)) {
            toast(string(pwd.length() < 6 ? StringKey.reg_pwd_empty : StringKey.reg_pwd_poor));
            return;
        }
        request(RegisterUtils.buildRegisterUrl(activity, account, pwd, null, null), new Reply() {
            @Override
            public void onReply(JSONObject json) {
                // Every reply is reported, including a null one, which String.valueOf turns into
                // "null".
                RegisterUtils.reportRegisterEnd(String.valueOf(json), "name");
                // A missing errno reads as -1 and counts as failure.
                if (json == null || json.optInt("errno", -1) != 0) {
                    toastError(json, StringKey.reg_network_error);
                    return;
                }
                RegisterDialog dialog = new RegisterDialog(activity, "");
                dialog.addMessageView(String.format(string(StringKey.reg_success), account));
                dialog.setConfirmButton(string(StringKey.reg_start_game), new RegisterDialog.ButtonListener() {
                    @Override
                    public void onClick2() {
                        // The typed credentials ride back in the result intent, tagged as a
                        // registration.
                        Intent data = new Intent();
                        data.putExtra("login_name", account);
                        data.putExtra("login_pwd", pwd);
                        data.putExtra("login_type", "reg");
                        activity.setResult(101, data);
                        activity.finish();
                    }
                });
                dialog.show();
            }
        });
    }
}
