/*
 * Shows the rapid registration form inside the host activity. run() applies the orientation from
 * the launch extras and installs a RegisterControl. The control builds the form, wraps it in a
 * ScrollView and sets it as the content, centred, at a width of 320 scaled by density. Back
 * presses go to the form first and reach the default handling only when the form does not consume
 * them.
 */
package com.qihoo.gamecenter.sdk.login.plugin.bindphone;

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
import com.qihoo.gamecenter.sdk.login.plugin.h.ErrorReporter;
import com.qihoo.gamecenter.sdk.login.plugin.h.LoginUtils;
import com.qihoo.gamecenter.sdk.login.plugin.register.rapid.RegisterMainLayout;

/**
 * 注册界面
 *
 */
public final class RegisterLayer implements ActionDispatcher.Launchable {
    Activity activity;
    Intent intent;
    RegisterMainLayout mainLayout;

    @Override
    public final void run(ActivityControl control, Intent intent) {
        this.activity = (Activity) control;
        this.intent = intent;
        // Orientation defaults to true when the screen_orientation extra is absent.
        LoginUtils.setOrientation(this.intent.getExtras().getBoolean("screen_orientation", true), this.activity);
        try {
            ((ActivityCallback) this.activity).setActivityControl(new RegisterControl((ActivityControl) this.activity));
        } catch (Exception e) {
            // A failure to install the controller is reported and swallowed rather than propagated
            // to the caller of run().
            ErrorReporter.errorWithThrowable("Register", "set control in run error!", e);
        }
    }

    private final class RegisterControl extends LoginActivityControl {
        public RegisterControl(ActivityControl activityControl) {
            super(activityControl);
        }

        @Override
        public final void onBackPressedControl() {
            // mainLayout is assigned in onCreateControl, so this expects the form to exist; a
            // false return passes the press to the default handling.
            if (!RegisterLayer.this.mainLayout.handleBackPressed()) {
                super.onBackPressedControl();
            }
        }

        @Override
        public final void onCreateControl(Bundle bundle) {
            super.onCreateControl(bundle);
            RegisterLayer.this.mainLayout = new RegisterMainLayout(RegisterLayer.this.activity, RegisterLayer.this.intent);
            RegisterLayer registerLayer = RegisterLayer.this;
            ScrollView scrollView = new ScrollView(registerLayer.activity);
            scrollView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            scrollView.addView(registerLayer.mainLayout);
            // The width is 320 converted through LoginUtils.scaleByDensity and the height wraps.
            // These params go to setContentView with the ScrollView, so the CENTER gravity places
            // it in the content frame.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LoginUtils.scaleByDensity(registerLayer.activity, 320.0F), -2);
            layoutParams.gravity = Gravity.CENTER;
            registerLayer.activity.setContentView(scrollView, layoutParams);
        }

        @Override
        public final void onDestroyControl() {
            super.onDestroyControl();
        }

        @Override
        public final void onPauseControl() {
            super.onPauseControl();
        }
    }
}
