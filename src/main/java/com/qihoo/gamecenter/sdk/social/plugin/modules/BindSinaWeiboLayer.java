/*
 * Turns the host activity into a screen that shows WeiBoBindView. run expects the ActivityControl
 * to be the Activity itself and also an ActivityCallback. It applies the orientation extra,
 * requests window features and installs SinaBindControl. That control builds the view on create,
 * reports "null" and finishes on back press, and calls onFinish on the view on destroy. The
 * activity, intent and view are kept in outer fields so the inner control can reach them.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.ActivityControl;
import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.ActionDispatcher;
import com.qihoo.gamecenter.sdk.social.plugin.util.SocialLog;
import com.qihoo.gamecenter.sdk.social.plugin.util.CommonUtils;
import com.qihoo.gamecenter.sdk.social.plugin.modules.weibobind.WeiBoBindView;

public final class BindSinaWeiboLayer implements ActionDispatcher.Launchable {
	Intent intent;
	WeiBoBindView weiboBindView;
	Activity activity;
	@Override
	public final void run(final ActivityControl ctr, Intent intent) {
		activity = (Activity) ctr;
		this.intent = intent;
		// A missing screen_orientation extra counts as true.
		boolean b = this.intent.getExtras().getBoolean("screen_orientation", true);
		CommonUtils.setScreenOrientation(b, activity);
		// Android requires window features to be requested before setContentView, which happens
		// later in onCreateControl.
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		activity.requestWindowFeature(Window.FEATURE_PROGRESS);
		
		// If the activity is not an ActivityCallback, the exception is only logged and no control
		// is installed.
		try{
			((ActivityCallback) activity).setActivityControl(new SinaBindControl(ctr));
		}catch(Exception e){
			SocialLog.error("BindSinaWeiboLayer", "", e);
		}
	}
	
	private final class SinaBindControl extends BaseActivityControl {
		public SinaBindControl(ActivityControl ctr) {
			super(ctr);
		}
		
		@Override
		public void onCreateControl(Bundle savedInstanceState) {
			super.onCreateControl(savedInstanceState);
			// The view gets the same intent passed to run, so it reads the same extras.
			weiboBindView = new WeiBoBindView(activity,intent);
			activity.setContentView(weiboBindView);
		}

		@Override
		public void onPauseControl() {
			super.onPauseControl();
		}

		@Override
		public void onBackPressedControl() {
			// Back press sends the string "null" through execCallback before the activity
			// finishes.
			super.onBackPressedControl();
			((ActivityCallback) activity).execCallback("null");
			activity.finish();
		}

		@Override
		public void onActivityResultControl(int requestCode, int resultCode,Intent data) {
			super.onActivityResultControl(requestCode, resultCode, data);
		}

		@Override
		public void onDestroyControl() {
			super.onDestroyControl();
			// Releases the view created in onCreateControl.
			weiboBindView.onFinish();
		}
	}
}
