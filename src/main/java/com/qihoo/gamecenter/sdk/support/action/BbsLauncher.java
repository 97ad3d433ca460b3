/*
 * Opens the forum view inside an SDK activity. run needs a login cookie and a network connection;
 * if either is missing it shows a toast and finishes. Otherwise it sets the orientation and
 * installs a BbsActivityControl through a reflective setActivityControl call. That control builds
 * the BBSView on create and forwards pause, resume, back and destroy to it. It also returns file
 * chooser results with request code 1 to the view's pending upload callback.
 */
package com.qihoo.gamecenter.sdk.support.action;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.webkit.ValueCallback;

import com.qihoo.gamecenter.sdk.common.ActionDispatcher;
import com.qihoo.gamecenter.sdk.common.ActivityControl;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.social.plugin.PaymentStrings;
import com.qihoo.gamecenter.sdk.common.util.ConnectionTools;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.support.bbs.view.BBSView;
import com.qihoo.gamecenter.sdk.support.utils.SupportUtils;

import java.lang.reflect.InvocationTargetException;

public final class BbsLauncher implements ActionDispatcher.Launchable {
    /**
     * Set in run and read by the inner control, so run must come before the activity calls
     * onCreateControl.
     */
    Activity activity;
    Intent intent;

    @Override
    public final void run(ActivityControl activityControl, Intent intent) {
        // The ActivityControl passed in must itself be the Activity.
        this.activity = (Activity) activityControl;
        this.intent = intent;
        if (TextUtils.isEmpty(CurrentUser.getCookie())) {
            ToastUtil.showToast(this.activity, "请登录后使用此功能", 0);
            this.activity.finish();
        } else if (ConnectionTools.isNetworkConnected(this.activity)) {
            SupportUtils.setScreenOrientation(false, this.activity);
            try {
                // getDeclaredMethod looks only at the runtime class, not its superclasses. Any
                // reflection failure is just logged, which leaves the activity open without this
                // control.
                this.activity.getClass().getDeclaredMethod("setActivityControl", new Class[]{ActivityControl.class}).invoke(this.activity, new Object[]{new BbsActivityControl(activityControl)});
            } catch (SecurityException e) {
                LogUtil2.error("SupportModule.", "BBS", e.toString());
            } catch (NoSuchMethodException e2) {
                LogUtil2.error("SupportModule.", "BBS", e2.toString());
            } catch (IllegalArgumentException e3) {
                LogUtil2.error("SupportModule.", "BBS", e3.toString());
            } catch (IllegalAccessException e4) {
                LogUtil2.error("SupportModule.", "BBS", e4.toString());
            } catch (InvocationTargetException e5) {
                LogUtil2.error("SupportModule.", "BBS", e5.toString());
            }
        } else {
            ToastUtil.showToast(this.activity, PaymentStrings.getString(PaymentStrings.StringKey.network_not_connected), 0);
            this.activity.finish();
        }

    }

    private final class BbsActivityControl extends BaseActivityControl {
        private BBSView bbsView;

        public BbsActivityControl(ActivityControl activityControl) {
            super(activityControl);
        }

        public final void onCreateControl(Bundle extras) {
            super.onCreateControl(extras);
            Window window = BbsLauncher.this.activity.getWindow();
            // Removes the window background, so only the BBS view is drawn.
            window.setBackgroundDrawable(null);
            this.bbsView = new BBSView(BbsLauncher.this.activity, BbsLauncher.this.intent);
            // Request code 1 must match the check in onActivityResultControl, or picked files are
            // never delivered.
            this.bbsView.setFileChooserActivityCode(1);
            BbsLauncher.this.activity.setContentView(this.bbsView);
        }

        public final void onDestroyControl() {
            super.onDestroyControl();
            if (this.bbsView != null) {
                this.bbsView.destroyView();
            }
        }

        public final void onBackPressedControl() {
            LogUtil2.debug("SupportModule.", "BBS", "onBackPressedControl");
            // Back finishes the activity only when the view does not consume it. Before the view
            // exists, back does nothing here.
            if (this.bbsView != null && !bbsView.handleBackPressed()) {
                BbsLauncher.this.activity.finish();
            }
        }

        public final void onActivityResultControl(final int requestCode, final int resultCode, final Intent intent) {
			super.onActivityResultControl(requestCode, resultCode, intent);
			if (bbsView != null) {
				ValueCallback uploadMsg = null;
				// Passes the picked Uri, or null when no data intent came back, then clears the
				// stored callback so it is not called twice.
				if (1 == requestCode && (uploadMsg = bbsView.getUploadMsg()) != null) {
					uploadMsg.onReceiveValue((intent == null ? null : intent.getData()));
					bbsView.setUploadMsg(null);
				}
			}
		}
        
        /**
         * Pause and resume are forwarded only once the view exists.
         */
        public final void onPauseControl() {
        	super.onPauseControl();
        	if(bbsView != null){
        		bbsView.pauseView();
        	}
        }
        
        public final void onResumeControl() {
        	super.onResumeControl();
        	if(bbsView != null){
        		bbsView.resumeView();
        	}
        }
    }
}
