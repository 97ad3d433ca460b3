/*
 * Code page of the bind-in-login flow. It starts hidden; show(Map) fills in the phone number and
 * any auto-read code and lights step 1, and bind sends the number, the code and the current user
 * id to the server. Success reports step 6 with the phone number, while any failure toasts and
 * keeps the page for a new try.
 */
package com.qihoo.gamecenter.sdk.login.plugin.accountBindInLogin.view;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.login.plugin.accountBindInLogin.util.LoginAccountBindUtils;
import com.qihoo.gamecenter.sdk.login.plugin.h.TextSizes;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.LoginPage;
import com.qihoo.gamecenter.sdk.social.plugin.PaymentStrings.StringKey;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 绑定手机第二步: 输入短信验证码, 把手机号绑定到当前帐号
 */
public final class VerifySMSCodeDialog extends LoginPage {
    private final VerifyListener listener;
    private final EditText codeEdit;
    private VerifyProgress progressBar;
    private String phoneNumber;

    public VerifySMSCodeDialog(Activity activity, String insdkVersion, Intent intent, VerifyListener listener) {
        super(activity, insdkVersion, intent, null);
        this.listener = listener;
        addText(string(StringKey.verify_sms_code_title), TextSizes.size18);
        addText(string(StringKey.verify_sms_code_message), TextSizes.size14);
        codeEdit = addField(string(StringKey.verify_sms_code_hint), false);
        addButton(string(StringKey.verify_sms_code_action), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bind();
            }
        });
        addLink(string(StringKey.verify_sms_code_refresh), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Step 5 is reported first and then step 2, which returns the flow to phone-number
                // entry.
                VerifySMSCodeDialog.this.listener.onStepChanged(5, null);
                VerifySMSCodeDialog.this.listener.onStepChanged(2, null);
            }
        });
        // Hidden at construction, so only show(Map) brings the page up.
        hide();
    }

    public final void setVerifyProgress(VerifyProgress progress) {
        this.progressBar = progress;
    }

    /** map: phoneNumber 手机号, smscode 自动读到的验证码 */
    public final void show(Map map) {
        // The number is kept for the bind request; bind uses whatever the latest show call gave.
        phoneNumber = value(map, "phoneNumber");
        codeEdit.setText(value(map, "smscode"));
        show();
        if (progressBar != null) {
            progressBar.setStep(1);
        }
    }

    public final void clear() {
        codeEdit.setText("");
    }

    private void bind() {
        String code = text(codeEdit);
        if (TextUtils.isEmpty(code)) {
            toast(string(StringKey.error_empty_sms_code));
            return;
        }
        request(LoginAccountBindUtils.buildAccountBindUrl(activity, phoneNumber, code, CurrentUser.getUserId()), new Reply() {
            @Override
            public void onReply(JSONObject json) {
                // A missing reply, a reply without errno (read as -1) or any non-zero errno all
                // just toast, so the user can correct the code.
                if (json == null || json.optInt("errno", -1) != 0) {
                    toastError(json, StringKey.error_invaid_sms_code_server);
                    return;
                }
                Map info = new HashMap();
                info.put("phoneNumber", phoneNumber);
                // Only phoneNumber is passed on; the code is not.
                listener.onStepChanged(6, info);
            }
        });
    }
}
