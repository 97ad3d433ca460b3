/*
 * Shows the user's profile as an overlay inside the host activity, with a dimmed upload-progress
 * view stacked above it. run() reads the launch intent, applies the orientation and window
 * features, and installs a ShowUserProfileControl. onCreateControl then builds a full-screen frame
 * holding the profile dialog and the progress view. Activity results are forwarded to the dialog.
 * A back press hands the dialog's current user name to the activity's callback, or null when
 * launched from login, and then finishes. The outer fields are shared with the inner control, so
 * profileDialog exists only after onCreateControl has run.
 */
package com.qihoo.gamecenter.sdk.login.plugin.bindphone;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.qihoo.gamecenter.sdk.common.ActionDispatcher;
import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.ActivityControl;
import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.login.plugin.LoginActivityControl;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.LayoutId;
import com.qihoo.gamecenter.sdk.login.plugin.component.ResizeRelativeLayout;
import com.qihoo.gamecenter.sdk.login.plugin.h.AppIdResolver;
import com.qihoo.gamecenter.sdk.login.plugin.h.ErrorReporter;
import com.qihoo.gamecenter.sdk.login.plugin.h.LoginUtils;
import com.qihoo.gamecenter.sdk.login.plugin.profile.ProfileUtils;
import com.qihoo.gamecenter.sdk.login.plugin.profile.view.ShowProfileDialog;
import com.qihoo.gamecenter.sdk.login.plugin.profile.view.UploadProgress;
import com.qihoo.gamecenter.sdk.login.plugin.resource.ResourceLoader;

/**
 * 用户资料浮层
 */
public final class ShowUserProfileLayer implements ActionDispatcher.Launchable {
    Intent intent;
    Activity activity;
    private ResourceLoader helper;
    /**
     * Taken from is_from_login; when it is true, the back-press callback receives null instead of
     * a user name.
     */
    boolean isFromLogin;
    FrameLayout container;
    ResizeRelativeLayout layout;
    ShowProfileDialog profileDialog;
    String userName;

    @Override
    public final void run(ActivityControl control, Intent intent) {
        this.activity = (Activity) control;
        this.intent = intent;
        // The resolved value is passed to both the profile dialog and the upload progress view in
        // initUi.
        this.userName = AppIdResolver.resolveSdkVersion(this.intent);
        this.helper = ResourceLoader.getInstance(this.activity);
        this.isFromLogin = intent.getBooleanExtra("is_from_login", false);
        LogUtil2.debug("LoginModule.", "Plugin.ShowUserProfile", "保存数据");
        String bundleExtra = "screen_orientation";
        LoginUtils.setOrientation(this.intent.getBooleanExtra(bundleExtra, true), this.activity);
        // Window features are requested here, before initUi calls setContentView.
        int featureId = Window.FEATURE_NO_TITLE;
        this.activity.requestWindowFeature(featureId);
        featureId = Window.FEATURE_PROGRESS;
        this.activity.getWindow().requestFeature(featureId);
        LogUtil2.debug("LoginModule.", "Plugin.ShowUserProfile", "设置横竖屏");
        try {
            ((ActivityCallback) this.activity).setActivityControl(new ShowUserProfileControl((ActivityControl) this.activity));
        } catch (Exception e) {
            ErrorReporter.errorWithThrowable("Plugin.ShowUserProfile", "set control in run error!", e);
        }
    }

    private final class ShowUserProfileControl extends LoginActivityControl {
        public ShowUserProfileControl(ActivityControl activityControl) {
            super(activityControl);
        }

        @Override
        public final void onActivityResultControl(int requestCode, int resultCode, Intent data) {
            super.onActivityResultControl(requestCode, resultCode, data);
            // After the base handling, results are forwarded to the dialog; this expects
            // profileDialog to have been built in initUi.
            ShowUserProfileLayer.this.profileDialog.onActivityResult(requestCode, resultCode, data);
        }

        @Override
        public final void onBackPressedControl() {
            // The name is read from the dialog rather than from the launch value, so the callback
            // gets whatever the dialog holds at the moment back is pressed.
            String userName = ShowUserProfileLayer.this.profileDialog.userName;
            // Launched with is_from_login true, the callback gets null; otherwise it gets the
            // dialog's userName.
            String callbackResult = ShowUserProfileLayer.this.isFromLogin ? null : userName;
            if (ShowUserProfileLayer.this.activity != null) {
                ProfileUtils.setHeadshotRefused(ShowUserProfileLayer.this.activity, CurrentUser.getUserId(), true);
                ActivityCallback activityCallbackAction = (ActivityCallback) ShowUserProfileLayer.this.activity;
                activityCallbackAction.execCallback(callbackResult);
                ShowUserProfileLayer.this.activity.finish();
                return;
            }
            // Reached only when activity is null.
            super.onBackPressedControl();
        }

        @Override
        public final void onCreateControl(Bundle bundle) {
            super.onCreateControl(bundle);
            initUi();
        }

        private void initUi() {
            LogUtil2.debug("LoginModule.", "Plugin.ShowUserProfile", "initUi");
            ShowUserProfileLayer.this.layout = new ResizeRelativeLayout(ShowUserProfileLayer.this.activity);
            ShowUserProfileLayer.this.layout.setId(LayoutId.MAIN_LAYOUT_ID.ordinal());
            ShowUserProfileLayer.this.layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            // The container fills the root; rule 13 is CENTER_IN_PARENT.
            RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            containerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            ShowUserProfileLayer.this.container = new FrameLayout(ShowUserProfileLayer.this.activity);
            ShowUserProfileLayer.this.container.setLayoutParams(containerParams);
            ShowUserProfileLayer.this.layout.addView(ShowUserProfileLayer.this.container);
            ShowUserProfileLayer.this.activity.setContentView(ShowUserProfileLayer.this.layout);
            // The dialog is 320 scaled by density wide, wraps its height, and is centred within
            // the container.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LoginUtils.scaleByDensity(ShowUserProfileLayer.this.activity, 320.0F), FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            ShowUserProfileLayer.this.profileDialog = new ShowProfileDialog(ShowUserProfileLayer.this.activity, ShowUserProfileLayer.this.userName, ShowUserProfileLayer.this.intent);
            ShowUserProfileLayer.this.container.addView(ShowUserProfileLayer.this.profileDialog, layoutParams);
            // The progress view starts GONE and is handed to the dialog through setProgress.
            UploadProgress uploadProgress = new UploadProgress(ShowUserProfileLayer.this.activity, ShowUserProfileLayer.this.userName, ShowUserProfileLayer.this.intent);
            uploadProgress.setVisibility(View.GONE);
            ShowUserProfileLayer.this.profileDialog.setProgress(uploadProgress);
            // Added after the dialog and sized MATCH_PARENT, so once visible it covers the dialog.
            // Its alpha of 153 out of 255 gives black at about 60% opacity.
            FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            uploadProgress.setBackgroundColor(Color.argb(153, 0, 0, 0));
            ShowUserProfileLayer.this.container.addView(uploadProgress, progressParams);
            // 18 is SOFT_INPUT_STATE_HIDDEN (2) plus SOFT_INPUT_ADJUST_RESIZE (16): the keyboard
            // starts hidden and the window resizes to make room for it.
            ShowUserProfileLayer.this.activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }
}
