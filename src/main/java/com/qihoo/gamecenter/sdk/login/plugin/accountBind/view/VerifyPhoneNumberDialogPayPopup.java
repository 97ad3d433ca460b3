/*
 * Same first bind page as VerifyPhoneNumberDialog, only with a fixed width of 300 density-scaled
 * units and a height that wraps its content.
 */
package com.qihoo.gamecenter.sdk.login.plugin.accountBind.view;

import android.app.Activity;
import android.content.Intent;
import android.widget.FrameLayout;

import com.qihoo.gamecenter.sdk.login.plugin.h.LoginUtils;

/**
 * 绑定手机第一步, 支付中的弹出样式
 */
public final class VerifyPhoneNumberDialogPayPopup extends VerifyPhoneNumberDialog {

    public VerifyPhoneNumberDialogPayPopup(Activity activity, String insdkVersion, Intent intent, BindStepListener listener) {
        super(activity, insdkVersion, intent, listener);
        // The width goes through LoginUtils.scaleByDensity, so it follows screen density.
        setLayoutParams(new FrameLayout.LayoutParams(LoginUtils.scaleByDensity(activity, 300.0F), FrameLayout.LayoutParams.WRAP_CONTENT));
    }
}
