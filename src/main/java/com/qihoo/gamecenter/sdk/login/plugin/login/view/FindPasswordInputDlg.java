/*
 * Asks for an account, requests an SMS code for it, and moves on according to the server's reply.
 * update fills the field from LoginViewState.lastAccount only when the field is empty, so earlier
 * input is kept. verify checks the field, sends the code request and, on success, hands the
 * account and any returned code to the controller.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.qihoo.gamecenter.sdk.login.plugin.h.TextSizes;
import com.qihoo.gamecenter.sdk.social.plugin.PaymentStrings.StringKey;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 找回密码的帐号页(9): 向帐号绑定的手机发送验证码; 验证码已自动读到时直接进入设置新密码
 */
public final class FindPasswordInputDlg extends LoginPage {
    private final EditText accountEdit;

    public FindPasswordInputDlg(Activity activity, String insdkVersion, Intent intent, LoginViewController controller) {
        super(activity, insdkVersion, intent, controller);
        addText(string(StringKey.find_pwd_title), TextSizes.size18);
        addText(string(StringKey.find_pwd_input_tip1_1), TextSizes.size14);
        accountEdit = addField(string(StringKey.find_pwd_input_edit_hint), false);
        addButton(string(StringKey.find_pwd_input_btn_txt), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verify();
            }
        });
    }

    @Override
    public final void update(Map info) {
        show();
        if (TextUtils.isEmpty(text(accountEdit)) && LoginViewState.lastAccount != null) {
            accountEdit.setText(LoginViewState.lastAccount);
        }
    }

    private void verify() {
        final String account = text(accountEdit);
        // An empty account is rejected with a toast before any request is made.
        if (TextUtils.isEmpty(account)) {
            toast(string(StringKey.serverret_account_empty));
            return;
        }
        sendSmsCode(account, false, new Reply() {
            @Override
            public void onReply(JSONObject json) {
                // A null reply, or an errno that is missing or non-zero, shows the error with a
                // fallback tip and stays on this page.
                if (json == null || json.optInt("errno", -1) != 0) {
                    toastError(json, StringKey.find_pwd_input_tip1_3);
                    return;
                }
                Map info = new HashMap();
                info.put("account", account);
                String code = json.optString("smscode");
                info.put("smscode", code);
                // A non-empty smscode picks page 11, otherwise page 10. For example, an empty or
                // absent smscode goes to 10.
                controller.showView(TextUtils.isEmpty(code) ? 10 : 11, info);
            }
        });
    }
}
