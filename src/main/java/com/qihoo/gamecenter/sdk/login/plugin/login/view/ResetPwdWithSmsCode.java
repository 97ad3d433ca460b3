/*
 * update stores the account and any auto-read code, and hides both the code field and the resend
 * link when a code is already known. reset validates the input, calls busy, sends the new password
 * through request, and on errno 0 passes the account and new password to page 2. Fields are
 * protected so ResetPwdWithoutSmsCode can reuse the form and rewrite the tip.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.login.plugin.h.TextSizes;
import com.qihoo.gamecenter.sdk.login.plugin.logic.LoginUtils;
import com.qihoo.gamecenter.sdk.social.plugin.PaymentStrings.StringKey;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 重置密码页(10): 输入短信验证码和新密码, 重置后用新密码登录
 */
public class ResetPwdWithSmsCode extends LoginPage {
    protected final TextView tipView;
    protected final EditText codeEdit;
    private final TextView refetchLink;
    private final EditText pwdEdit;
    /**
     * Set only in update and used by both resend and reset.
     */
    protected String account;

    public ResetPwdWithSmsCode(Activity activity, String insdkVersion, Intent intent, LoginViewController controller) {
        super(activity, insdkVersion, intent, controller);
        tipView = addText(string(StringKey.reset_pwd_sms_send), TextSizes.size14);
        codeEdit = addField(string(StringKey.reset_pwd_sms_code_input_hint), false);
        refetchLink = addLink(string(StringKey.reset_pwd_refetch_btn_txt), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resends for an existing account. A successful reply only ends the progress; it
                // does not change the code field.
                sendSmsCode(account, false, new Reply() {
                    @Override
                    public void onReply(JSONObject json) {
                        if (json == null || json.optInt("errno", -1) != 0) {
                            toastError(json, StringKey.reg_network_error);
                        }
                    }
                });
            }
        });
        pwdEdit = addField(string(StringKey.reset_pwd_newpwd_hint), true);
        addButton(string(StringKey.reset_pwd_btn_txt), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reset();
            }
        });
    }

    @Override
    public void update(Map info) {
        show();
        account = value(info, "account");
        codeEdit.setText(value(info, "smscode"));
        // Uses trimmed text, so a whitespace-only smscode counts as unknown and the field stays
        // visible.
        boolean codeKnown = !TextUtils.isEmpty(text(codeEdit));
        codeEdit.setVisibility(codeKnown ? View.GONE : View.VISIBLE);
        refetchLink.setVisibility(codeKnown ? View.GONE : View.VISIBLE);
    }

    private void reset() {
        final String code = text(codeEdit);
        final String pwd = pwdEdit.getText().toString();
        // The trimmed code is required even when the field is hidden; in that case it comes from
        // update.
        if (TextUtils.isEmpty(code)) {
            toast(string(StringKey.serverret_smscode_empty));
            return;
        }
        // Only the length is checked, 6 to 20 inclusive; the hint string also serves as the error
        // message.
        if (pwd.length() < 6 || pwd.length() > 20) {
            toast(string(StringKey.reset_pwd_newpwd_hint));
            return;
        }
        busy(string(StringKey.reg_set_pwd_process));
        // The URL builder comes from the logic package's LoginUtils, not the h package one that
        // LoginPage uses.
        request(LoginUtils.buildSetNewPwdUrl(activity, account, code, pwd), new Reply() {
            @Override
            public void onReply(JSONObject json) {
                if (json == null || json.optInt("errno", -1) != 0) {
                    toastError(json, StringKey.reg_set_pwd_fail);
                    return;
                }
                Map info = new HashMap();
                info.put("login_name", account);
                info.put("login_pwd", pwd);
                controller.showView(2, info);
            }
        });
    }
}
