/*
 * Shows a nickname-editing form as an overlay inside the host activity. run() takes the activity
 * and intent, sets a per-user preference flag, fixes the orientation and window features, then
 * installs a ModifyNickControl as the activity's controller. The controller builds the views
 * later, in onCreateControl. When the dialog reports a new nickname, or back is pressed while the
 * close icon is allowed, the activity's callback receives the result and the activity finishes.
 * The outer fields are state shared with the inner control, so run() must complete before any
 * control callback reads them.
 */
package com.qihoo.gamecenter.sdk.login.plugin.bindphone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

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
import com.qihoo.gamecenter.sdk.login.plugin.h.PluginPrefs;
import com.qihoo.gamecenter.sdk.social.plugin.component.ManualLoginProgress;
import com.qihoo.gamecenter.sdk.login.plugin.profile.view.ModifyNickDialog;
import com.qihoo.gamecenter.sdk.login.plugin.resource.ResourceLoader;

/**
 * 修改昵称浮层
 */
public final class ModifyNickLayer implements ActionDispatcher.Launchable {
    /**
     * Launch intent, kept so the controller can still read extras such as login_show_close_icon
     * after run() returns.
     */
    Intent intent;
    Activity activity;
    private ResourceLoader helper;
    private boolean isFromLogin;
    String userName;

    @Override
    public final void run(ActivityControl control, Intent intent) {
        // The controller passed in is the activity itself; the same object is later cast to
        // ActivityCallback for results.
        this.activity = (Activity) control;
        this.intent = intent;
        this.userName = AppIdResolver.resolveSdkVersion(this.intent);
        this.helper = ResourceLoader.getInstance(this.activity);
        this.isFromLogin = intent.getBooleanExtra("is_from_login", false);
        // The key joins a fixed prefix with the current user id, so the flag is stored per user
        // and is written true every time this layer runs.
        PluginPrefs.saveBoolean(this.activity, "gamecenter_sdk_plugin_key_nickname" + CurrentUser.getUserId(), true);
        LogUtil2.debug("LoginModule.", "Plugin.ModifyNickLayer", "保存数据");
        String bundleExtra = "screen_orientation";
        LoginUtils.setOrientation(this.intent.getBooleanExtra(bundleExtra, true), this.activity);
        // Window features must be requested before any content is added, so this happens here,
        // ahead of onCreateControl, which calls setContentView.
        int featureId = Window.FEATURE_NO_TITLE;
        this.activity.requestWindowFeature(featureId);
        featureId = Window.FEATURE_PROGRESS;
        this.activity.getWindow().requestFeature(featureId);
        LogUtil2.debug("LoginModule.", "Plugin.ModifyNickLayer", "设置横竖屏");
        try {
            ((ActivityCallback) this.activity).setActivityControl(new ModifyNickControl((ActivityControl) this.activity));
        } catch (Exception e) {
            // A failure to install the controller is reported and swallowed, so run() does not
            // throw from this step.
            ErrorReporter.errorWithThrowable("Plugin.ModifyNickLayer", "set control in run error!", e);
        }
    }

    /**
     * Owns the overlay's views and receives the dialog's nickname result through
     * OnNickModifiedListener.
     */
    private final class ModifyNickControl extends LoginActivityControl implements ModifyNickDialog.OnNickModifiedListener {
        private ManualLoginProgress progress;
        private ResizeRelativeLayout layout;
        private LinearLayout contentLayout;
        private ModifyNickDialog dialog;

        public ModifyNickControl(ActivityControl activityControl) {
            super(activityControl);
        }

        @Override
        public final void onNickModified(String userName) {
            // The new nickname goes to the activity's callback before finish(), so the caller gets
            // it as this screen closes.
            LoginUtils.hideKeyboard(ModifyNickLayer.this.activity);
            if (ModifyNickLayer.this.activity != null) {
                ActivityCallback activityCallbackAction = (ActivityCallback) ModifyNickLayer.this.activity;
                activityCallbackAction.execCallback(userName);
                ModifyNickLayer.this.activity.finish();
            }
        }

        @Override
        public final void onBackPressedControl() {
            // Back does nothing unless the launcher set login_show_close_icon to true; when it is
            // true, the callback receives null instead of a name and the activity finishes.
            String fromIntent = "login_show_close_icon";
            if (ModifyNickLayer.this.intent.getBooleanExtra(fromIntent, false)) {
                LoginUtils.hideKeyboard(ModifyNickLayer.this.activity);
                if (ModifyNickLayer.this.activity != null) {
                    ((ActivityCallback) ModifyNickLayer.this.activity).execCallback(null);
                    ModifyNickLayer.this.activity.finish();
                } else {
                    super.onBackPressedControl();
                }
            }
        }

        @Override
        public final void onCreateControl(Bundle bundle) {
            super.onCreateControl(bundle);
            this.layout = new ResizeRelativeLayout(ModifyNickLayer.this.activity);
            this.layout.setId(LayoutId.MAIN_LAYOUT_ID.ordinal());
            // -1 in both directions is MATCH_PARENT, so the root fills the window.
            this.layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Rule 13 is RelativeLayout.CENTER_IN_PARENT, which centres the wrap-content (-2)
            // content box in the root.
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            this.contentLayout = new LinearLayout(ModifyNickLayer.this.activity);
            this.contentLayout.setLayoutParams(layoutParams);
            this.layout.addView(this.contentLayout);
            ModifyNickLayer.this.activity.setContentView(this.layout);
            // The progress view is created at most once per control instance; it is added after
            // contentLayout, so it is drawn above it.
            if (this.progress == null) {
                this.progress = new ManualLoginProgress(ModifyNickLayer.this.activity, ModifyNickLayer.this.userName);
                this.progress.init();
                this.layout.addView(this.progress);
            }
            // The dialog gets this control as its listener, so onNickModified runs when it reports
            // a name, and it shares the progress view created above.
            this.dialog = new ModifyNickDialog(ModifyNickLayer.this.activity, ModifyNickLayer.this.userName, ModifyNickLayer.this.intent, this);
            this.dialog.setManualLoginProgress(this.progress);
            // Wrapping the dialog in a ScrollView lets it scroll when the window is too short to
            // show it whole.
            ScrollView scrollView = new ScrollView(ModifyNickLayer.this.activity);
            scrollView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            scrollView.addView(this.dialog);
            this.contentLayout.addView(scrollView);
        }
    }
}
