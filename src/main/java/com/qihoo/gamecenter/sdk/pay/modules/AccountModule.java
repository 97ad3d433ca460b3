/*
 * Shows account settings inside a host activity. run stores the activity and intent and installs
 * an AccountControl delegate through reflection. onCreateControl merges any saved state into the
 * intent and sets the settings view as content. Back presses go to the view first. A new intent
 * carrying either expired-login code reports a result through the activity callback, finishes the
 * activity and restarts it with that intent.
 */
package com.qihoo.gamecenter.sdk.pay.modules;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo.gamecenter.sdk.common.ActionDispatcher;
import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.ActivityControl;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.util.JsonUtil;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.pay.accountsetting.view.AccountSettingMainContentView;
import com.qihoo.gamecenter.sdk.pay.component.LoadingDialogHelper;
import com.qihoo.gamecenter.sdk.pay.component.PayAlertDialog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class AccountModule implements ActionDispatcher.Launchable {

	Activity activity;
	Intent intent;
	AccountSettingMainContentView settingView;

	@Override
	public final void run(ActivityControl ctrl, Intent intent) {
		activity = (Activity) ctrl;
		this.intent = intent;

		try {
			// The method must be declared on the activity's own class. Reflection failures are
			// only logged, which leaves the activity without AccountControl.
			Method setActivityControl = activity.getClass().getDeclaredMethod("setActivityControl", ActivityControl.class);
			setActivityControl.invoke(activity, new AccountControl(ctrl));
		} catch (SecurityException e) {
			LogUtil2.error("PayModule.", "Account", e.toString());
		} catch (NoSuchMethodException e) {
			LogUtil2.error("PayModule.", "Account", e.toString());
		} catch (IllegalArgumentException e) {
			LogUtil2.error("PayModule.", "Account", e.toString());
		} catch (IllegalAccessException e) {
			LogUtil2.error("PayModule.", "Account", e.toString());
		} catch (InvocationTargetException e) {
			LogUtil2.error("PayModule.", "Account", e.toString());
		}
	}

	private final class AccountControl extends BaseActivityControl {

		public AccountControl(ActivityControl accountModule) {
			super(accountModule);
		}

		@Override
		public final void onActivityResultControl(int requestCode, int resultCode, Intent data) {
			super.onActivityResultControl(requestCode, resultCode, data);
			LogUtil2.debug("PayModule.", "Account", "onActivityResult");
		}

		@Override
		public final void onBackPressedControl() {
			// The view gets the first chance to handle back, and the default runs only when it did
			// not consume it. settingView is set in onCreateControl, so this depends on create
			// having run.
			if (!settingView.handleBackPressed()) {
				super.onBackPressedControl();
			}
		}

		@Override
		public final void onCreateControl(Bundle savedInstanceState) {
			super.onCreateControl(savedInstanceState);

            if (savedInstanceState != null) {
                // Restored extras are copied into the intent, overriding any with the same keys,
                // so the rebuilt view sees the saved values.
                intent.putExtras(savedInstanceState);
            }

			settingView = new AccountSettingMainContentView(activity, intent);
			activity.setContentView(settingView);
		}

		@Override
		public final void onDestroyControl() {
			super.onDestroyControl();
		}

        @Override
        public final void onNewIntentControl(Intent intent) {
            super.onNewIntentControl(intent);
            if (intent != null) {
                int actionCode = intent.getIntExtra("action_code", -1);
                if (actionCode == 4010201 || actionCode == 4010202) {
                    LoadingDialogHelper.INSTANCE.dismiss();
                    if (PayAlertDialog.getInstance() != null) {
                        PayAlertDialog.getInstance().dismiss();
                    }
                    // The result is always built with 4010201, even when the incoming code was
                    // 4010202.
                    String message = JsonUtil.buildResult(4010201, "登录已失效,请重新登录", null).toString();
                    ((ActivityCallback) activity).execCallback(message);
                    activity.finish();
                    // Relaunches with the new intent after reporting and finishing.
                    activity.startActivity(intent);
                }
            }
        }

        @Override
		public final void onPauseControl() {
			super.onPauseControl();
		}

		@Override
		public final void onResumeControl() {
			super.onResumeControl();
		}

	}

}
