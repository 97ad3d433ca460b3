/*
 * Turns the host activity into a dialog-style screen, choosing OkDlgView or PromptDlgView from the
 * intent. run treats the ActivityControl as the Activity, applies the orientation extra, requests
 * window features and installs PromptDlgControl. That control, built on LoginActivityControl,
 * creates the chosen view on create. It answers back press by sending "false" through execCallback
 * and finishing.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.qihoo.gamecenter.sdk.common.ActivityControl;
import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.ActionDispatcher;
import com.qihoo.gamecenter.sdk.login.plugin.LoginActivityControl;
import com.qihoo.gamecenter.sdk.social.plugin.util.SocialLog;
import com.qihoo.gamecenter.sdk.social.plugin.util.CommonUtils;
import com.qihoo.gamecenter.sdk.social.plugin.promptdlg.OkDlgView;
import com.qihoo.gamecenter.sdk.social.plugin.promptdlg.PromptDlgView;

public final class PromptDlgLayer implements ActionDispatcher.Launchable {
	Intent intent;
	Activity activity;
	@Override
	public final void run(final ActivityControl ctr, Intent intent) {
		activity = (Activity) ctr;
		this.intent = intent;
		// A missing screen_orientation extra counts as true.
		boolean b = this.intent.getExtras().getBoolean("screen_orientation", true);
		CommonUtils.setScreenOrientation(b, activity);
		// These requests must come before setContentView, which runs later in onCreateControl.
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		activity.requestWindowFeature(Window.FEATURE_PROGRESS);
		
		// If the activity is not an ActivityCallback, the exception is only logged and no control
		// is installed.
		try{
			((ActivityCallback) activity).setActivityControl(new PromptDlgControl(ctr));
		}catch(Exception e){
			SocialLog.error("PromptDlgLayer", "", e);
		}
	}
	
	private final class PromptDlgControl extends LoginActivityControl {
		private View view;
		public PromptDlgControl(ActivityControl ctr) {
			super(ctr);
		}
		@Override
		public void onCreateControl(Bundle savedInstanceState) {
			super.onCreateControl(savedInstanceState);
			String flag = intent.getStringExtra("dlg_type");
			// Only the exact string "ok" selects OkDlgView; a missing, empty or other dlg_type
			// falls to PromptDlgView, and the isEmpty check keeps equals off a null value.
			if(!TextUtils.isEmpty(flag) && flag.equals("ok")){
				view = new OkDlgView(activity,intent);
			}else{
				view = new PromptDlgView(activity,intent);
			}
			activity.setContentView(view);
		}

		@Override
		public void onPauseControl() {
			super.onPauseControl();
		}

		@Override
		public void onBackPressedControl() {
			// Back press reports "false" through execCallback, then finishes the activity.
			super.onBackPressedControl();
			((ActivityCallback) activity).execCallback("false");
			activity.finish();
		}

		@Override
		public void onActivityResultControl(int requestCode, int resultCode,Intent data) {
			super.onActivityResultControl(requestCode, resultCode, data);
		}
	}
}
