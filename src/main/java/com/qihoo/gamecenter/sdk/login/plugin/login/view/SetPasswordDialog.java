/*
 * update stores the account and the login result, and shows the account. The first button
 * validates a new password, sends it with an empty old password, and finishes the login with it.
 * The second finishes with "auto" instead. The package-private constructor lets
 * PhoneRegistedDialog swap the title, tip and button label.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.login.plugin.h.RegisterUtils;
import com.qihoo.gamecenter.sdk.login.plugin.h.TextSizes;
import com.qihoo.gamecenter.sdk.social.plugin.PaymentStrings.StringKey;

import org.json.JSONObject;

import java.util.Map;

/**
 * 设置密码页(5): 一键注册并登录了手机号帐号之后, 可设置一个密码再进入游戏, 也可直接进入
 */
public class SetPasswordDialog extends LoginPage {
    private final TextView accountView;
    private final EditText pwdEdit;
    private String account;
    /**
     * Login JSON from the one-key page; both buttons pass it to finishWithLogin.
     */
    private JSONObject result;

    public SetPasswordDialog(Activity activity, String insdkVersion, Intent intent, LoginViewController controller) {
        this(activity, insdkVersion, intent, controller, StringKey.reg_phone_success, StringKey.reg_phone_set_pwd_tip,
                StringKey.reg_setpwd_start_game);
    }

    /**
     * Package-private, so only classes in this package can supply other labels.
     */
    SetPasswordDialog(Activity activity, String insdkVersion, Intent intent, LoginViewController controller,
            StringKey title, StringKey tip, StringKey setPwd) {
        super(activity, insdkVersion, intent, controller);
        addText(string(title), TextSizes.size18);
        // Left empty until update fills in the account.
        accountView = addText("", TextSizes.size15);
        addText(string(tip), TextSizes.size14);
        pwdEdit = addField(string(StringKey.reset_pwd_newpwd_hint), true);
        addButton(string(setPwd), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPassword();
            }
        });
        addButton(string(StringKey.reg_start_game), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping the password step passes "auto" as the password.
                finishWithLogin(account, "auto", result);
            }
        });
    }

    /** info: account 帐号, result 登录结果 */
    @Override
    public final void update(Map info) {
        show();
        account = value(info, "account");
        // The cast expects a JSONObject under "result"; a missing key leaves result null.
        result = (JSONObject) info.get("result");
        accountView.setText(string(StringKey.reg_phone_account) + account);
    }

    private void setPassword() {
        final String pwd = pwdEdit.getText().toString();
        // Only the length bounds, 6 to 20 inclusive, are enforced here.
        if (pwd.length() < 6 || pwd.length() > 20) {
            toast(string(StringKey.reset_pwd_newpwd_hint));
            return;
        }
        busy(string(StringKey.reg_set_pwd_process));
        // The old-password argument is the empty string.
        request(RegisterUtils.buildModifyPwdUrl(activity, account, "", pwd), new Reply() {
            @Override
            public void onReply(JSONObject json) {
                if (json == null || json.optInt("errno", -1) != 0) {
                    toastError(json, StringKey.reg_set_pwd_fail);
                } else {
                    finishWithLogin(account, pwd, result);
                }
            }
        });
    }
}
