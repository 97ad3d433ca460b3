/*
 * The tip is chosen once, from the constructor's dlgtype. verify checks the number, sends a
 * new-account code, and on success opens page 8 with the phone and any auto-read code. The
 * secondary link starts quick registration. update prefills the number from LoginViewState.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.qihoo.gamecenter.sdk.login.plugin.h.LoginUtils;
import com.qihoo.gamecenter.sdk.login.plugin.h.TextSizes;
import com.qihoo.gamecenter.sdk.social.plugin.PaymentStrings.StringKey;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 手机号注册页(7): 输入手机号并发送验证码; dlgtype 说明进入的原因(nosim 无 SIM 卡, nophonenum 一键注册失败,
 * 360register 直接注册)
 */
public final class UseOtherPhoneNumRegDialog extends LoginPage {
    private final EditText phoneEdit;

    public UseOtherPhoneNumRegDialog(Activity activity, String insdkVersion, Intent intent,
            LoginViewController controller, String dlgtype) {
        super(activity, insdkVersion, intent, controller);
        addText(string(StringKey.reg_phone_tab), TextSizes.size18);
        // Any other dlgtype, including null, gets use_other_phone_tip.
        StringKey tip = "nosim".equals(dlgtype) ? StringKey.reg_phone_no_sim
                : "nophonenum".equals(dlgtype) ? StringKey.reg_phone_invalid : StringKey.use_other_phone_tip;
        addText(string(tip), TextSizes.size14);
        phoneEdit = addField(string(StringKey.use_other_phone_edit_hint), false);
        addButton(string(StringKey.use_ohter_phone_btn), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verify();
            }
        });
        addLink(string(StringKey.use_other_phone_second_choice), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startQuickRegister();
            }
        });
    }

    private void verify() {
        final String phone = text(phoneEdit);
        // Validated after trimming.
        if (!LoginUtils.isPhoneNumber(phone)) {
            toast(string(StringKey.error_invaid_phone_number));
            return;
        }
        sendSmsCode(phone, true, new Reply() {
            @Override
            public void onReply(JSONObject json) {
                // A null reply becomes -1 and falls through to the generic send-failure toast.
                int errno = json == null ? -1 : json.optInt("errno", -1);
                // errno 1037 gets its own message, reg_phone_inuse, instead of the server text.
                if (errno == 1037) {
                    toast(string(StringKey.reg_phone_inuse));
                } else if (errno != 0) {
                    toastError(json, StringKey.reg_sms_send_fail);
                } else {
                    Map info = new HashMap();
                    info.put("account", phone);
                    // This is "" when no code was read, so page 8 then shows an empty code field.
                    info.put("smscode", json.optString("smscode"));
                    controller.showView(8, info);
                }
            }
        });
    }

    @Override
    public final void update(Map info) {
        show();
        // Fills the field only when it is empty, so typed input is kept. The last account is used
        // only if it passes isPhoneNumber.
        if (TextUtils.isEmpty(text(phoneEdit)) && LoginUtils.isPhoneNumber(LoginViewState.lastAccount)) {
            phoneEdit.setText(LoginViewState.lastAccount);
        }
    }
}
