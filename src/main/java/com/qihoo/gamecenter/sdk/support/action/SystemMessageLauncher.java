/*
 * Opens the system message screen in a hosting activity. run checks for a login cookie, prepares
 * the window, and uses reflection to swap in a SysMessageControl that wraps the original control.
 * That control's lifecycle callbacks then build the SystemMessageWindow, load it and tear it down.
 * The fields below carry the activity, the window and the launch intent from run into the inner
 * control, so run must finish before onCreateControl is called.
 */
package com.qihoo.gamecenter.sdk.support.action;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import com.qihoo.gamecenter.sdk.common.ActionDispatcher;
import com.qihoo.gamecenter.sdk.common.ActivityControl;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.support.utils.SupportUtils;
import com.qihoo.gamecenter.sdk.support.systemmessage.ui.SystemMessageWindow;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Shows the system message window inside the hosting activity.
 */
public final class SystemMessageLauncher implements ActionDispatcher.Launchable {
	/**
	 * Set by run from the passed control; the cast there requires the control to also be an
	 * Activity.
	 */
	Activity activity;
	/**
	 * Stays null until onCreateControl builds the window, which is why onDestroyControl checks it.
	 */
	SystemMessageWindow messageWindow;
	Intent intent;

	@Override
	public void run(final ActivityControl originalControl, final Intent intent) {

		this.activity = (Activity) originalControl;
		this.intent = intent;
		
		// An empty cookie means no logged-in user: a toast is shown and the activity is finished
		// without installing any control.
		if(TextUtils.isEmpty(CurrentUser.getCookie())) {
			ToastUtil.showToast(activity, "请登录后使用此功能", 0);
			activity.finish();
		} else {
			// set current activity landscape or portrait
			activity.requestWindowFeature(Window.FEATURE_NO_TITLE);// 窗口不显示标题
			// Window features are requested here because Android rejects feature requests once
			// content is set, and setContentView only happens later in onCreateControl.
			activity.getWindow().requestFeature(Window.FEATURE_PROGRESS);
			SupportUtils.setScreenOrientation(false, activity);

			// install SysMessageControl for the activity
			try {
				// getDeclaredMethod searches only the activity's own class, so setActivityControl
				// must be declared there; any reflection failure below is only logged and run
				// returns normally.
				final Method setter = activity.getClass().getDeclaredMethod("setActivityControl", ActivityControl.class);
				setter.invoke(activity, new SysMessageControl(originalControl));

			} catch (final SecurityException e) {
				LogUtil2.error("SupportModule.", "SysMessageLayer", e.toString());

			} catch (final NoSuchMethodException e) {
				LogUtil2.error("SupportModule.", "SysMessageLayer", e.toString());

			} catch (final IllegalArgumentException e) {
				LogUtil2.error("SupportModule.", "SysMessageLayer", e.toString());

			} catch (final IllegalAccessException e) {
				LogUtil2.error("SupportModule.", "SysMessageLayer", e.toString());

			} catch (final InvocationTargetException e) {
				LogUtil2.error("SupportModule.", "SysMessageLayer", e.toString());

			}
		}
	}

	private final class SysMessageControl extends BaseActivityControl {
		public SysMessageControl(final ActivityControl originalControl) {
			super(originalControl);
		}

		@Override
		public void onCreateControl(final Bundle savedInstanceState) {
			super.onCreateControl(savedInstanceState);
			LogUtil2.debug("SupportModule.", "SysMessageLayer", "onCreateControl Entry!");
			activity.getWindow().setBackgroundDrawable(null);
			// Clicking close in the window finishes the hosting activity, which leads on to
			// onDestroyControl.
			messageWindow = new SystemMessageWindow(activity, new SystemMessageWindow.CloseListener() {
				@Override
				public void onWindowCloseClick() {
					LogUtil2.debug("SupportModule.", "SysMessageLayer", "onWindowCloseClick Entry!");
					activity.finish();
				}
			});

			activity.setContentView(messageWindow);
			// The optional expand message extra from the launch intent is handed to the window
			// before load is called.
			String expandMsg = intent.getStringExtra("sysmsg_list_expand_msg");
			messageWindow.setExpandMsg(expandMsg);
			messageWindow.load();
			// Sends a broadcast with the action action_no_new_system_message after the list starts
			// loading.
			Intent noNewMesIntent = new Intent("action_no_new_system_message");
			activity.sendBroadcast(noNewMesIntent);
		}

		@Override
		public void onDestroyControl() {
			super.onDestroyControl();
			// Guards a destroy that was not preceded by onCreateControl, where no window was
			// built.
			if (messageWindow != null) {
				messageWindow.destroy();
			}
		}

		@Override
		public void onResumeControl() {
			super.onResumeControl();
		}

		@Override
		public void onBackPressedControl() {
			LogUtil2.debug("SupportModule.", "SysMessageLayer", "onBackPressedControl");
			super.onBackPressedControl();
		}

		@Override
		public void onPauseControl() {
			super.onPauseControl();
		}
	}
}
