/*
 * First page of the bind flow: it checks the typed phone number and asks the server for an SMS
 * code, or starts an upstream-SMS bind through UpLineSmsBind. Outcomes go to the BindStepListener:
 * 4 with phoneNumber and smscode once a code is sent, 8 when the SMS bind succeeds, and 7 with
 * text errno and errmsg when it fails. The released flag is set by release and cleared by onShow,
 * and replies that arrive while it is set do nothing.
 */
package com.qihoo.gamecenter.sdk.login.plugin.accountBind.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.login.plugin.accountBind.UpLineSmsBind;
import com.qihoo.gamecenter.sdk.login.plugin.accountBindInLogin.view.VerifyProgress;
import com.qihoo.gamecenter.sdk.login.plugin.h.LoginUtils;
import com.qihoo.gamecenter.sdk.login.plugin.h.TextSizes;
import com.qihoo.gamecenter.sdk.login.plugin.logic.MapCallback;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.LoginPage;
import com.qihoo.gamecenter.sdk.social.plugin.PaymentStrings.StringKey;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 绑定手机第一步(全屏样式): 输入手机号发送验证码, 或由手机发出上行短信一键绑定
 */
public class VerifyPhoneNumberDialog extends LoginPage {
    protected final BindStepListener listener;
    private final TextView tipView;
    private final EditText phoneEdit;
    private VerifyProgress progressBar;
    private boolean released;

    public VerifyPhoneNumberDialog(Activity activity, String insdkVersion, Intent intent, BindStepListener listener) {
        super(activity, insdkVersion, intent, null);
        this.listener = listener;
        addText(string(StringKey.verify_phone_number_title), TextSizes.size18);
        tipView = addText("", TextSizes.size14);
        phoneEdit = addField(string(StringKey.verify_phone_number_hint), false);
        addButton(string(StringKey.verify_phone_number_action), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verify();
            }
        });
        addLink(string(StringKey.weibophone_bind_onkeybind), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindBySms();
            }
        });
    }

    public final void setVerifyProgress(VerifyProgress progress) {
        this.progressBar = progress;
    }

    public final void setTipText(String tip) {
        tipView.setText(tip);
    }

    public final void onShow() {
        released = false;
        show();
        if (progressBar != null) {
            // Step 0 highlights the phone-number label of the step bar.
            progressBar.setStep(0);
        }
    }

    public final void reset() {
        phoneEdit.setText("");
    }

    /** 关闭时放弃还在进行的请求 */
    public final void release() {
        released = true;
    }

    private void verify() {
        final String phone = text(phoneEdit);
        // A rejected number only shows a toast; no request is sent.
        if (!LoginUtils.isPhoneNumber(phone)) {
            toast(string(StringKey.error_invaid_phone_number));
            return;
        }
        sendSmsCode(phone, true, new Reply() {
            @Override
            public void onReply(JSONObject json) {
                if (released) {
                    return;
                }
                // A reply without errno counts as failure through the -1 default. Failure toasts
                // and leaves the user on this page.
                if (json == null || json.optInt("errno", -1) != 0) {
                    toastError(json, StringKey.reg_sms_send_fail);
                    return;
                }
                Map info = new HashMap();
                info.put("phoneNumber", phone);
                // smscode is empty text when the reply lacks it.
                info.put("smscode", json.optString("smscode"));
                listener.onAction(4, info);
            }
        });
    }

    private void bindBySms() {
        busy(string(StringKey.weibophone_bind_running));
        UpLineSmsBind bind = new UpLineSmsBind();
        bind.startBind(activity, intent, new MapCallback() {
            @Override
            public void onResult(Map result) {
                // idle runs before the released check, so the busy state is cleared even for a
                // closed page.
                idle();
                JSONObject json = parse((String) result.get("result"));
                if (released) {
                    return;
                }
                // Only the exact string yes counts as success. Anything else, including a result
                // that does not parse, goes to step 7.
                if (json != null && "yes".equals(json.optString("isBindSuccess"))) {
                    listener.onAction(8, null);
                } else {
                    Map info = new HashMap();
                    // errno falls back to 400 when there is no JSON or no errno field, and is sent
                    // as text: {"errno":3} gives "3". errmsg is always the local
                    // phone-check-failed string.
                    info.put("errno", String.valueOf(json == null ? 400 : json.optInt("errno", 400)));
                    info.put("errmsg", string(StringKey.phone_check_failed));
                    listener.onAction(7, info);
                }
            }
        });
    }
}
