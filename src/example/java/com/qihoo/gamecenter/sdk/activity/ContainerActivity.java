/*
 * The host's part: the container activity that the host app declares and the plug-in starts by
 * this name. On create it loads the plug-in's dispatcher by class name, as a host loads a plug-in,
 * and lets it start the screen of the intent's function_code. The screen installs its control with
 * setActivityControl; every lifecycle call then goes to that control, whose base forwards back here
 * for the default behaviour (the on...Control methods below). execCallback hands the screen's JSON
 * to the callback registered under the intent's callback_id. A screen that no function code names
 * starts as the host starts it: the intent's extra "launch" names its Launchable class.
 */
package com.qihoo.gamecenter.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.qihoo.gamecenter.sdk.common.ActionDispatcher;
import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.ActivityControl;
import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.IDispatcher;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

public class ContainerActivity extends Activity implements ActivityControl, ActivityCallback {
	public static final String DISPATCHER = "com.qihoo.gamecenter.sdk.social.plugin.SocialDispatcher";
	private ActivityControl control;

	/** Loads the plug-in's dispatcher, or null when the plug-in holds none. */
	public static IDispatcher loadDispatcher() {
		try {
			return (IDispatcher) Class.forName(DISPATCHER).newInstance();
		} catch (ReflectiveOperationException e) {
			Log.w("ContainerActivity", "plug-in dispatcher not loaded: " + e);
			return null;
		}
	}

	private ActivityControl control() {
		return control != null ? control : this;
	}

	public void setActivityControl(ActivityControl control) {
		this.control = control;
	}

	@Override
	public void execCallback(String json) {
		IDispatcherCallback callback = CallbackRegistry.getCallback(getIntent().getLongExtra("callback_id", 0));
		if (callback != null) {
			callback.onFinished(json);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		String launch = getIntent().getStringExtra("launch");
		IDispatcher dispatcher = launch == null ? loadDispatcher() : null;
		if (launch != null) {
			try {
				((ActionDispatcher.Launchable) Class.forName(launch).newInstance()).run(this, getIntent());
			} catch (ReflectiveOperationException e) {
				Log.w("ContainerActivity", launch + " not started: " + e);
			}
		} else if (dispatcher != null) {
			dispatcher.startOutSDK(this, getIntent().getIntExtra("function_code", 0), getIntent());
		}
		control().onCreateControl(savedInstanceState);
	}

	@Override
	protected void onResume() {
		control().onResumeControl();
	}

	@Override
	protected void onPause() {
		control().onPauseControl();
	}

	@Override
	protected void onRestart() {
		control().onRestartControl();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		control().onNewIntentControl(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		control().onActivityResultControl(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		control().onBackPressedControl();
	}

	@Override
	protected void onDestroy() {
		control().onDestroyControl();
	}

	@Override
	public void onCreateControl(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResumeControl() {
		super.onResume();
	}

	@Override
	public void onPauseControl() {
		super.onPause();
	}

	@Override
	public void onRestartControl() {
		super.onRestart();
	}

	@Override
	public void onNewIntentControl(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	public void onActivityResultControl(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressedControl() {
		super.onBackPressed();
	}

	@Override
	public void onDestroyControl() {
		super.onDestroy();
	}
}
