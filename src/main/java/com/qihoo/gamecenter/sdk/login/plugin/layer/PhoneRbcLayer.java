/*
 * Runs phone registration inside the launching activity. run sets the orientation and installs a
 * LoginActivityControl; its onCreateControl stacks the phone-number page and the SMS-code page in
 * a FrameLayout inside a ScrollView, then opens view 7. The pages call back into showView, which
 * records the id in state and shows one page while hiding the other. Id 2 ends the flow by
 * returning the registered credentials. A result for request 102 with code 101 is passed straight
 * through as this activity's result.
 */
package com.qihoo.gamecenter.sdk.login.plugin.layer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.qihoo.gamecenter.sdk.common.ActionDispatcher;
import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.ActivityControl;
import com.qihoo.gamecenter.sdk.login.plugin.LoginActivityControl;
import com.qihoo.gamecenter.sdk.login.plugin.h.AppIdResolver;
import com.qihoo.gamecenter.sdk.login.plugin.h.ErrorReporter;
import com.qihoo.gamecenter.sdk.login.plugin.h.LoginUtils;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.LoginViewController;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.RegWaitSmsCodeDialog;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.UseOtherPhoneNumRegDialog;

import java.util.Map;

/**
 * 手机号注册界面(260): 输入手机号、短信验证码和密码注册; 注册的帐号和密码作为结果(login_name, login_pwd,
 * login_type)交回启动它的登录界面
 */
public final class PhoneRbcLayer implements ActionDispatcher.Launchable, LoginViewController {
    /**
     * activity and intent are set in run. The two dialogs exist only after onCreateControl has
     * run, so calling showView or hideCurrentDialog before that throws NullPointerException.
     */
    Activity activity;
    Intent intent;
    UseOtherPhoneNumRegDialog phoneDialog;
    RegWaitSmsCodeDialog smsCodeDialog;
    /**
     * Holds the id of the last page requested through showView; getState returns it.
     */
    int state;

    @Override
    public final void run(ActivityControl control, Intent intent) {
        this.activity = (Activity) control;
        this.intent = intent;
        LoginUtils.setOrientation(intent.getBooleanExtra("screen_orientation", true), activity);
        try {
            ((ActivityCallback) activity).setActivityControl(new LoginActivityControl(control) {
                @Override
                public void onCreateControl(Bundle savedInstanceState) {
                    super.onCreateControl(savedInstanceState);
                    String version = AppIdResolver.resolveSdkVersion(PhoneRbcLayer.this.intent);
                    phoneDialog = new UseOtherPhoneNumRegDialog(activity, version, PhoneRbcLayer.this.intent,
                            PhoneRbcLayer.this, "360register");
                    smsCodeDialog = new RegWaitSmsCodeDialog(activity, version, PhoneRbcLayer.this.intent, PhoneRbcLayer.this);
                    FrameLayout content = new FrameLayout(activity);
                    content.addView(phoneDialog);
                    content.addView(smsCodeDialog);
                    ScrollView scrollView = new ScrollView(activity);
                    scrollView.addView(content);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.CENTER;
                    activity.setContentView(scrollView, params);
                    // Any id other than 2 or 8 shows the phone page, so 7 opens the flow on the
                    // phone-number page with no info to prefill.
                    showView(7, null);
                }

                @Override
                public void onActivityResultControl(int requestCode, int resultCode, Intent data) {
                    super.onActivityResultControl(requestCode, resultCode, data);
                    // Only this exact request and result code pair is forwarded, and data must be
                    // non-null; every other result stops at the base control.
                    if (requestCode == 102 && resultCode == 101 && data != null) {
                        activity.setResult(Activity.RESULT_OK, data);
                        activity.finish();
                    }
                }
            });
        } catch (Exception e) {
            // Errors are only reported, so run returns normally even when the control was not
            // installed.
            ErrorReporter.errorWithThrowable("PhoneRbcLayer", "set control in run error!", e);
        }
    }

    @Override
    public final void showView(int viewId, Map info) {
        state = viewId;
        if (viewId == 2) {
            Intent data = new Intent();
            // String.valueOf turns a missing key into the text "null" rather than a null extra.
            // info must not be null for id 2.
            data.putExtra("login_name", String.valueOf(info.get("login_name")));
            data.putExtra("login_pwd", String.valueOf(info.get("login_pwd")));
            data.putExtra("login_type", String.valueOf(info.get("login_type")));
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        } else if (viewId == 8) {
            phoneDialog.hide();
            smsCodeDialog.update(info);
        } else {
            smsCodeDialog.hide();
            phoneDialog.update(info);
        }
    }

    @Override
    public final int getState() {
        return state;
    }

    @Override
    public final void hideCurrentDialog() {
        phoneDialog.hide();
        smsCodeDialog.hide();
    }
}
