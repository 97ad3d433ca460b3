/*
 * Drives a phone-binding screen. The host activity calls run, which reads orientation and flags
 * from the intent, sets up the window and hands the activity's control to an inner
 * BindActivityControl. That control builds the views in onCreateControl: a progress bar, a
 * phone-number dialog and an SMS-code dialog, each wrapped in a ScrollView. It then starts the
 * flow at step 2. Both dialogs get this object as their VerifyListener, so step changes come back
 * through onStepChanged, which updates the views and records currentStep. Back presses read
 * currentStep to decide whether the screen may be left.
 */
package com.qihoo.gamecenter.sdk.login.plugin.bindphone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.ActivityControl;
import com.qihoo.gamecenter.sdk.common.ActionDispatcher;
import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.login.plugin.LoginActivityControl;
import com.qihoo.gamecenter.sdk.login.plugin.accountBindInLogin.view.VerifyListener;
import com.qihoo.gamecenter.sdk.login.plugin.accountBindInLogin.view.VerifyPhoneNumberDialog;
import com.qihoo.gamecenter.sdk.login.plugin.accountBindInLogin.view.VerifyProgress;
import com.qihoo.gamecenter.sdk.login.plugin.accountBindInLogin.view.VerifySMSCodeDialog;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.LayoutId;
import com.qihoo.gamecenter.sdk.login.plugin.component.ResizeRelativeLayout;
import com.qihoo.gamecenter.sdk.login.plugin.resource.ResourceLoader;
import com.qihoo.gamecenter.sdk.login.plugin.h.AppIdResolver;
import com.qihoo.gamecenter.sdk.login.plugin.h.ErrorReporter;
import com.qihoo.gamecenter.sdk.login.plugin.h.LoginUtils;
import com.qihoo.gamecenter.sdk.login.plugin.h.PluginPrefs;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号中心，绑定手机
 */
public final class BindPhoneNumberLayer implements ActionDispatcher.Launchable, VerifyListener {

	/**
	 * Host activity, set in run. It is cast to ActivityControl and to ActivityCallback, so it must
	 * implement both.
	 */
	Activity activity;
	Intent intent;
	private boolean landscape;
	private boolean initialized;
	/**
	 * Last step passed to onStepChanged, and 0 until the first call. onBackPressedControl reads it
	 * to block back at steps 3, 5 and 6.
	 */
	int currentStep;
	/**
	 * Holds what AppIdResolver.resolveSdkVersion returns for the launch intent. It is handed to
	 * the progress view and both dialogs.
	 */
	String userToken;
	private ResourceLoader controller;

	/**
	 * Set from the is_from_login extra in run.
	 */
	private boolean  fromLogin = false;
	// 各步界面
	ResizeRelativeLayout rootLayout;
	LinearLayout contentLayout;
	VerifyProgress progress;
	VerifyPhoneNumberDialog phoneNumberDialog;
	VerifySMSCodeDialog smsCodeDialog;
	/**
	 * Only the flags are reset here. The activity and all views stay null until run and
	 * onCreateControl have been called.
	 */
	public BindPhoneNumberLayer() {
		initialized = false;
		currentStep = 0;
		fromLogin = false;
	}

	/**
	 * The stored step is updated after the switch, even for values no case handles, so inside each
	 * case currentStep still holds the previous step. For example, step 3 shows loading on the
	 * phone dialog while the server is contacted, and step 4 hides that loading and passes map to
	 * the SMS dialog.
	 */
	@Override
	public void onStepChanged(int step, Map map) {
		switch (step) {
		case 2:
			//输入手机号
			smsCodeDialog.setVisibility(View.GONE);
			phoneNumberDialog.clear();
			break;
		case 3:
			//输入短信验证码按输入手机号的下一步，需要和服务器通讯
			phoneNumberDialog.showLoading();
			break;
		case 4:
			//显示输入验证字界面
			phoneNumberDialog.hideLoading();
			smsCodeDialog.show(map);
			break;
		case 5:
			//收不到验证码
			smsCodeDialog.hide();
			break;
		case 6:
			//绑定成功，填写完验证码，从服务器拿到数据，进入绑定成功
			PluginPrefs.saveBoolean(activity,CurrentUser.getUserId(), true);
			smsCodeDialog.clear();
			final ActivityCallback atyCallback = (ActivityCallback) activity;
			final int errno = 0;
			final String reason = "success";
			final JSONObject rt = new JSONObject();
			try {
				// errno is written as the string "0", not a number. The phone field is added only
				// when map holds a non-empty phoneNumber.
				rt.put("errno", errno+"");
				rt.put("errmsg", "OK");
				rt.put("reason", reason);
			  if(map != null){
			    String phoneNumber = (String) map.get("phoneNumber");
			    if(!TextUtils.isEmpty(phoneNumber)){
			      rt.put("phone", phoneNumber);
			    }
			  }
			} catch (JSONException e) {
				// A JSON failure is only reported. The callback still receives whatever fields
				// were put before it.
				ErrorReporter.errorWithThrowable("BindPhoneNumberLayer","change to error!",e);
			}
			// Same order as finishWithCallback: hide the keyboard, deliver the success JSON, then
			// finish.
			LoginUtils.hideKeyboard(activity);
			atyCallback.execCallback(rt.toString());
			activity.finish();
			break;
		default:
			break;
		}
		currentStep = step;
	}

	@Override
	public void run(ActivityControl atyCtrl, Intent it) {
		LogUtil2.debug("LoginModule.", "BindPhoneNumberLayer", "run() called");

		intent = it;

		userToken = AppIdResolver.resolveSdkVersion(intent);
		activity = (Activity) atyCtrl;
		controller = ResourceLoader.getInstance(activity);

		// Landscape is the default when the extra is missing.
		landscape = intent.getBooleanExtra("screen_orientation", true);
		LoginUtils.setOrientation(landscape, activity);
		// 去除标题栏
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Window features must be requested before any content view is set. setContentView is
		// called only later, in onCreateControl.
		activity.getWindow().requestFeature(Window.FEATURE_PROGRESS);
		
		fromLogin = intent.getBooleanExtra("is_from_login", false);
		LogUtil2.debug("LoginModule.", "BindPhoneNumberLayer", "设置横竖屏");

		// 转移控制权
		try {
			// Installs a BindActivityControl that wraps the activity's own control. If either cast
			// fails, the exception is only reported and no new control is installed.
			atyCtrl = (ActivityControl) activity;
			((ActivityCallback) activity)
					.setActivityControl(new BindActivityControl(atyCtrl));
		} catch (final Exception e) {
			ErrorReporter.errorWithThrowable("BindPhoneNumberLayer","set contorl in run error!",e);
		}
		LogUtil2.debug("LoginModule.", "BindPhoneNumberLayer", "转移控制权");
 
	}

	/**
	 * Lifecycle handler installed by run. It reads and writes the outer layer's fields, so it
	 * shares view and step state with onStepChanged.
	 */
	private class BindActivityControl extends LoginActivityControl {
		/**
		 * Becomes true only after a successful create has built the views. The next resume sets it
		 * back to false.
		 */
		private boolean ready;

		public BindActivityControl(ActivityControl atyCtrl) {
			super(atyCtrl);
		}

		/**
		 * 绑定结束，处理封装callback,关闭游戏
		 * 
		 * @param result
		 */
		private void finishWithCallback(String result) {
			// Shared exit path: it hides the keyboard, passes result to the host callback as-is
			// (null included), then finishes the activity.
			LoginUtils.hideKeyboard(activity);
			final ActivityCallback atyCallback = (ActivityCallback) activity;
			atyCallback.execCallback(result);
			activity.finish();
		}

		@Override
		public void onActivityResultControl(int requestCode, int resultCode,
				Intent data) {
			super.onActivityResultControl(requestCode, resultCode, data);
			LogUtil2.debug("LoginModule.", "BindPhoneNumberLayer", "requestCode=" + requestCode
					+ " resultCode=" + resultCode);
		}

		@Override
		public void onBackPressedControl() {
			// Back is ignored while the server is being contacted (3), at step 5 and after success
			// (6). Any other step stores the refusal flag and exits with a null result.
			switch (currentStep) {
			case 3:
			case 5:
			case 6:
				break;
			default:
				PluginPrefs.saveBoolean(activity,"gamecenter_sdk_plugin_key_refuse_bind", true);
				finishWithCallback(null);
				super.onBackPressedControl();
				break;
			}
		}

		@Override
		public void onCreateControl(Bundle savedInstanceState) {
			super.onCreateControl(savedInstanceState);
			// With no cookie for the current user, no views are built and the host receives error
			// 4001 instead.
			if (TextUtils.isEmpty(CurrentUser.getCookie())) {
				finishWithCallback(LoginUtils.buildErrorJson(4001,
						"sdk user is not login"));
			} else {
				rootLayout = new ResizeRelativeLayout(activity);
				rootLayout.setId(LayoutId.MAIN_LAYOUT_ID.ordinal());
				rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT));
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				// contentLayout is centred in the full-screen root. progress is added to the root
				// afterwards, so it is drawn above the content.
				lp.addRule(RelativeLayout.CENTER_IN_PARENT);
				contentLayout = new LinearLayout(activity);
				contentLayout.setLayoutParams(lp);
				rootLayout.addView(contentLayout);
				activity.setContentView(rootLayout);

				// 初始化顶部进度条
				progress = new VerifyProgress(activity, userToken);
				progress.show();
				rootLayout.addView(progress);

				// 输入手机界面
				phoneNumberDialog = new VerifyPhoneNumberDialog(activity,
						userToken, intent, BindPhoneNumberLayer.this);
				ScrollView scroll_phonenumber = new ScrollView(activity);
				scroll_phonenumber.setLayoutParams(new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
				// The ScrollView lets the dialog scroll when SOFT_INPUT_ADJUST_RESIZE shrinks the
				// window for the keyboard.
				scroll_phonenumber.addView(phoneNumberDialog);
				contentLayout.addView(scroll_phonenumber);
				phoneNumberDialog.setVerifyProgress(progress);

				// 输入短信验证码界面
				smsCodeDialog = new VerifySMSCodeDialog(activity, userToken,
						intent, BindPhoneNumberLayer.this);
				ScrollView scroll_smscode = new ScrollView(activity);
				scroll_smscode.setLayoutParams(new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
				scroll_smscode.addView(smsCodeDialog);
				contentLayout.addView(scroll_smscode);
				smsCodeDialog.setVerifyProgress(progress);

				// 设置软键盘模式
				activity.getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
								| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

				// 设置初始界面
				onStepChanged(2, null);
				// Set only after onStepChanged(2, null) has hidden the SMS dialog and cleared the
				// phone dialog, so the first screen is the phone entry.
				ready = true;
			}
		}

		@Override
		public void onDestroyControl() {
			super.onDestroyControl();
			LogUtil2.debug("LoginModule.", "BindPhoneNumberLayer", "onDestroyControl");
		}

		@Override
		public void onPauseControl() {
			LogUtil2.debug("LoginModule.", "BindPhoneNumberLayer", "onPauseControl");
			super.onPauseControl();
		}

		@Override
		public void onResumeControl() {
			super.onResumeControl();
			LogUtil2.debug("LoginModule.", "BindPhoneNumberLayer", "onResumeControl");
			if (ready) {
				ready = false;
			}
		}
	}
}
