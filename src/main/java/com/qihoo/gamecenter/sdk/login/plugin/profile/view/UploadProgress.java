/*
 * An overlay that centres a ProgressView with the "upload in progress" message. ShowProfileDialog
 * shows it during each avatar upload and hides it when the reply arrives.
 */
package com.qihoo.gamecenter.sdk.login.plugin.profile.view;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.qihoo.gamecenter.sdk.login.plugin.component.ProgressView;
import com.qihoo.gamecenter.sdk.social.plugin.PaymentStrings;

/**
 * 上传头像时盖住资料框的进度提示
 */
public final class UploadProgress extends FrameLayout {

    public UploadProgress(Activity activity, String insdkVersion, Intent intent) {
        super(activity);
        // Being clickable, the overlay consumes taps, so the controls beneath it can't be pressed
        // while it is visible.
        setClickable(true);
        ProgressView progressView = new ProgressView(activity);
        progressView.setViewTips(PaymentStrings.getString(PaymentStrings.StringKey.profile_upload_ongoing));
        addView(progressView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
