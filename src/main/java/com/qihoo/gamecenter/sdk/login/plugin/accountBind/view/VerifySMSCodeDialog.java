/*
 * Second page of the bind flow: onShow takes the phone number and any auto-read code, and bind
 * sends the number, the code and the current user id to the server. Server errno 0 reports step 8;
 * 1351 only toasts and keeps the page for another try; other errors report step 7 with errno and
 * errmsg as text. The refresh link reports step 2, and the released flag silences replies after
 * release.
 */
package com.qihoo.gamecenter.sdk.login.plugin.accountBind.view;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.login.plugin.accountBind.util.AccountBindUtils;
import com.qihoo.gamecenter.sdk.login.plugin.accountBindInLogin.view.VerifyProgress;
import com.qihoo.gamecenter.sdk.login.plugin.h.TextSizes;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.LoginPage;
import com.qihoo.gamecenter.sdk.social.plugin.PaymentStrings.StringKey;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 绑定手机第二步(全屏样式): 输入短信验证码, 把手机号绑定到当前帐号; 验证码错误时可重输, 其他错误结束绑定
 */
public class VerifySMSCodeDialog extends LoginPage {
    private final BindStepListener listener;
    private final EditText codeEdit;
    private VerifyProgress progressBar;
    private String phoneNumber;
    private boolean released;

    public VerifySMSCodeDialog(Activity activity, String insdkVersion, Intent intent, BindStepListener listener) {
        super(activity, insdkVersion, intent, null);
        this.listener = listener;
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
                // Step 2 sends the flow back to phone-number entry.
                VerifySMSCodeDialog.this.listener.onAction(2, null);
            }
        });
    }

    public final void setVerifyProgress(VerifyProgress progress) {
        this.progressBar = progress;
    }

    /** info: phoneNumber 手机号, smscode 自动读到的验证码 */
    public final void onShow(Map info) {
        released = false;
        phoneNumber = value(info, "phoneNumber");
        codeEdit.setText(value(info, "smscode"));
        show();
        if (progressBar != null) {
            // Step 1 highlights the second label of the step bar.
            progressBar.setStep(1);
        }
    }

    public final void reset() {
        codeEdit.setText("");
    }

    public final void release() {
        released = true;
    }

    private void bind() {
        String code = text(codeEdit);
        // Empty input gets a toast and no request.
        if (TextUtils.isEmpty(code)) {
            toast(string(StringKey.error_empty_sms_code));
            return;
        }
        request(AccountBindUtils.buildAccountBindUrl(activity, phoneNumber, code, CurrentUser.getUserId()), new Reply() {
            @Override
            public void onReply(JSONObject json) {
                // errno falls back to 400 when there is no reply or no errno field.
                int errno = json == null ? 400 : json.optInt("errno", 400);
                if (released) {
                    return;
                }
                if (errno == 0) {
                    listener.onAction(8, null);
                } else if (errno == 1351) {
                    toastError(json, StringKey.error_invaid_sms_code_server);
                } else {
                    Map info = new HashMap();
                    info.put("errno", String.valueOf(errno));
                    // errmsg is the fixed text http request exception when no JSON came back, and
                    // empty when the field is missing; {"errno":5,"errmsg":"x"} yields errno "5"
                    // and errmsg "x".
                    info.put("errmsg", json == null ? "http request exception" : json.optString("errmsg"));
                    listener.onAction(7, info);
                }
            }
        });
    }
}
