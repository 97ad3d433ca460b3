/*
 * Hosts the real-name registration form inside the host activity. run() logs the function code,
 * applies the orientation from the extras, requests window features and installs a
 * RealNameRegisterControl through reflection. When the activity is created, the control builds a
 * centred form 320dp wide inside a ScrollView. Back presses go to the form first. On destroy, the
 * activity's callback receives null and the activity finishes, unless the launch was marked as
 * internal.
 */
package com.qihoo.gamecenter.sdk.login.plugin.bindphone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.qihoo.gamecenter.sdk.common.ActionDispatcher;
import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.ActivityControl;
import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.login.plugin.LoginActivityControl;
import com.qihoo.gamecenter.sdk.login.plugin.h.ErrorReporter;
import com.qihoo.gamecenter.sdk.login.plugin.h.LoginUtils;
import com.qihoo.gamecenter.sdk.login.plugin.register.realname.RealNameRegisterMainLayout;

/**
 * 注册主界面
 *
 */
public final class RealNameRegisterLayer implements ActionDispatcher.Launchable {

    private boolean isPortrait;
    Activity activity;
    Intent intent;
    RealNameRegisterMainLayout mainLayout;
    private Bundle mBundle;
    LinearLayout rootLayout;

    @Override
    public final void run(ActivityControl control, Intent intent) {
        // The log shows -1 when the intent carries no function_code.
        LogUtil2.debug("TRACE_ACCOUNT", "实名注册接口开始>>>FUNCTION_CODE=" + intent.getIntExtra("function_code", -1));
        this.activity = (Activity) control;
        this.intent = intent;
        this.mBundle = this.intent.getExtras();
        // Defaults to true when the extra is absent; the same value is passed straight to
        // LoginUtils.setOrientation.
        this.isPortrait = this.mBundle.getBoolean("screen_orientation", true);
        LoginUtils.setOrientation(this.isPortrait, this.activity);
        // Window features must be requested before setContentView, which only happens later in
        // onCreateControl.
        int featureId = Window.FEATURE_NO_TITLE;
        this.activity.requestWindowFeature(featureId);
        featureId = Window.FEATURE_PROGRESS;
        this.activity.getWindow().requestFeature(featureId);
        // setActivityControl(ActivityControl) is looked up with getDeclaredMethod, which searches
        // only the activity's runtime class and not its superclasses. Any lookup or invocation
        // failure is reported and not rethrown.
        try {
            // 通过反射设置控制器
            this.activity.getClass().getDeclaredMethod("setActivityControl", new Class[]{ActivityControl.class}).invoke(this.activity, new Object[]{new RealNameRegisterControl(control)});
        } catch (Exception e) {
            ErrorReporter.errorWithThrowable("RealNameRegister", "set control in run error!", e);
        }
    }

    private final class RealNameRegisterControl extends LoginActivityControl {
        public RealNameRegisterControl(ActivityControl activityControl) {
            super(activityControl);
        }

        @Override
        public final void onActivityResultControl(int requestCode, int resultCode, Intent data) {
            super.onActivityResultControl(requestCode, resultCode, data);
        }

        @Override
        public final void onBackPressedControl() {
            // Depends on mainLayout having been built in onCreateControl. A false return means the
            // form did not consume the press, so the default back handling runs.
            if (!RealNameRegisterLayer.this.mainLayout.handleBackPressed()) {
                super.onBackPressedControl();
            }
        }

        @Override
        public final void onCreateControl(Bundle bundle) {
            super.onCreateControl(bundle);
            RealNameRegisterLayer.this.rootLayout = new LinearLayout(RealNameRegisterLayer.this.activity);
            RealNameRegisterLayer.this.rootLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            // A centred, full-size root keeps the fixed-width form in the middle of the screen.
            RealNameRegisterLayer.this.rootLayout.setGravity(Gravity.CENTER);
            RealNameRegisterLayer.this.activity.setContentView(RealNameRegisterLayer.this.rootLayout);
            // The form is fixed at 320dp converted to pixels; its height wraps its content.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(AppInfo.dipToPx(RealNameRegisterLayer.this.activity, 320.0F), -2);
            RealNameRegisterLayer.this.mainLayout = new RealNameRegisterMainLayout(RealNameRegisterLayer.this.activity, RealNameRegisterLayer.this.intent);
            RealNameRegisterLayer.this.mainLayout.setLayoutParams(layoutParams);
            ScrollView scrollView = new ScrollView(RealNameRegisterLayer.this.activity);
            scrollView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            scrollView.addView(RealNameRegisterLayer.this.mainLayout);
            RealNameRegisterLayer.this.rootLayout.addView(scrollView);
            // 18 is SOFT_INPUT_STATE_HIDDEN (2) plus SOFT_INPUT_ADJUST_RESIZE (16): the keyboard
            // starts hidden and the window resizes when the keyboard appears.
            RealNameRegisterLayer.this.activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        @Override
        public final void onDestroyControl() {
            super.onDestroyControl();
            // On an external launch the caller's callback gets null and the activity finishes.
            // When is_internal_invoke is true, both steps are skipped.
            if (!RealNameRegisterLayer.this.intent.getBooleanExtra("is_internal_invoke", false)) {
                ((ActivityCallback) RealNameRegisterLayer.this.activity).execCallback(null);
                RealNameRegisterLayer.this.activity.finish();
            }
            // Matches the start log in run(), using the same function_code fallback of -1.
            LogUtil2.debug("TRACE_ACCOUNT", "实名注册接口结束<<<FUNCTION_CODE=" + RealNameRegisterLayer.this.intent.getIntExtra("function_code", -1));
        }

        @Override
        public final void onPauseControl() {
            super.onPauseControl();
        }
    }
}
