/*
 * Phone-number page of the bind-in-login flow, driven by a VerifyListener. verify reports step 3
 * before the SMS request. On success the page hides itself and reports step 4 with phoneNumber and
 * smscode; on failure it re-enables the button and reports step 2. showLoading and hideLoading
 * switch the button between a disabled progress label and its normal action label.
 */
package com.qihoo.gamecenter.sdk.login.plugin.accountBindInLogin.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.qihoo.gamecenter.sdk.login.plugin.h.LoginUtils;
import com.qihoo.gamecenter.sdk.login.plugin.h.TextSizes;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.LoginPage;
import com.qihoo.gamecenter.sdk.social.plugin.PaymentStrings.StringKey;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 绑定手机第一步: 输入手机号, 向它发送验证码
 */
public final class VerifyPhoneNumberDialog extends LoginPage {
    private final VerifyListener listener;
    private final EditText phoneEdit;
    private final Button verifyButton;
    private VerifyProgress progressBar;

    public VerifyPhoneNumberDialog(Activity activity, String insdkVersion, Intent intent, VerifyListener listener) {
        super(activity, insdkVersion, intent, null);
        this.listener = listener;
        addText(string(StringKey.verify_phone_number_title), TextSizes.size18);
        addText(string(StringKey.verify_phone_number_message), TextSizes.size14);
        phoneEdit = addField(string(StringKey.verify_phone_number_hint), false);
        verifyButton = addButton(string(StringKey.verify_phone_number_action), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verify();
            }
        });
    }

    public final void setVerifyProgress(VerifyProgress progress) {
        this.progressBar = progress;
    }

    public final void clear() {
        phoneEdit.setText("");
        hideLoading();
        show();
        if (progressBar != null) {
            // After clear, the field is empty, the button is usable, the page is visible and step
            // 0 of the bar is lit.
            progressBar.setStep(0);
        }
    }

    public final void showLoading() {
        verifyButton.setEnabled(false);
        verifyButton.setText(string(StringKey.verify_phone_number_progress));
    }

    public final void hideLoading() {
        verifyButton.setEnabled(true);
        verifyButton.setText(string(StringKey.verify_phone_number_action));
    }

    private void verify() {
        final String phone = text(phoneEdit);
        if (!LoginUtils.isPhoneNumber(phone)) {
            // An empty entry gets its own message; any other rejected entry gets the
            // invalid-number one.
            toast(string(phone.length() == 0 ? StringKey.error_empty_phone_number : StringKey.error_invaid_phone_number));
            return;
        }
        // Step 3, the sending state, is reported before the request starts.
        listener.onStepChanged(3, null);
        sendSmsCode(phone, true, new Reply() {
            @Override
            public void onReply(JSONObject json) {
                // A missing errno counts as failure through the -1 default.
                if (json == null || json.optInt("errno", -1) != 0) {
                    hideLoading();
                    listener.onStepChanged(2, null);
                    // Only errno 1037 picks serverret_phonenum_bind_other_account. A reply without
                    // errno reads as 0 here and gets the generic send-failure text.
                    toastError(json, json != null && json.optInt("errno") == 1037
                            ? StringKey.serverret_phonenum_bind_other_account : StringKey.reg_sms_send_fail);
                    return;
                }
                // The page hides itself before reporting step 4.
                hide();
                Map info = new HashMap();
                info.put("phoneNumber", phone);
                info.put("smscode", json.optString("smscode"));
                listener.onStepChanged(4, info);
            }
        });
    }
}
