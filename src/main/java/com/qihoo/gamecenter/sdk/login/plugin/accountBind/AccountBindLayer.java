/*
 * Hosts the account-bind flow (BindPhoneManager) inside the host activity, the way
 * bindphone.BindPhoneNumberLayer hosts its steps: for a signed-in user the step bar over the
 * manager's container, starting at the phone step; for a user who is not signed in error 4001.
 */
package com.qihoo.gamecenter.sdk.login.plugin.accountBind;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.qihoo.gamecenter.sdk.common.ActionDispatcher;
import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.ActivityControl;
import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.login.plugin.LoginActivityControl;
import com.qihoo.gamecenter.sdk.login.plugin.accountBindInLogin.view.VerifyProgress;
import com.qihoo.gamecenter.sdk.login.plugin.component.ResizeRelativeLayout;
import com.qihoo.gamecenter.sdk.login.plugin.h.LoginUtils;

/**
 * Launched through ActionDispatcher. run only sets orientation and the window feature and installs
 * a control; the screen itself is built later in onCreateControl.
 */
public final class AccountBindLayer implements ActionDispatcher.Launchable {

	@Override
	public void run(ActivityControl atyCtrl, final Intent intent) {
		final Activity activity = (Activity) atyCtrl;
		// The orientation flag comes from the screen_orientation extra and defaults to true when
		// the extra is absent.
		LoginUtils.setOrientation(intent.getBooleanExtra("screen_orientation", true), activity);
		// This must run before setContentView, which happens inside onCreateControl.
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		((ActivityCallback) activity).setActivityControl(new LoginActivityControl(atyCtrl) {
			@Override
			public void onCreateControl(Bundle savedInstanceState) {
				super.onCreateControl(savedInstanceState);
				// With no session cookie, the caller gets error JSON 4001 and the activity closes
				// before any view is built.
				if (TextUtils.isEmpty(CurrentUser.getCookie())) {
					((ActivityCallback) activity).execCallback(LoginUtils.buildErrorJson(4001, "sdk user is not login"));
					activity.finish();
					return;
				}
				// The manager's root, progress and container fields are filled here, before
				// onAction starts the flow.
				BindPhoneManager manager = new BindPhoneManager(activity, intent);
				manager.rootLayout = new ResizeRelativeLayout(activity);
				manager.progress = new VerifyProgress(activity, manager.insdkVersion);
				manager.container = new LinearLayout(activity);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				lp.addRule(RelativeLayout.CENTER_IN_PARENT);
				// The container is centred. The progress bar, added second, keeps its own
				// top-aligned RelativeLayout params from VerifyProgress and is drawn above the
				// container.
				manager.rootLayout.addView(manager.container, lp);
				manager.rootLayout.addView(manager.progress);
				activity.setContentView(manager.rootLayout);
				// Code 1 is the start step listed in BindStepListener.
				manager.onAction(1, null);
			}
		});
	}
}
