/*
 * Activity controller for the login module. When the wrapped control object is itself an Activity,
 * it sets up text sizes once at construction, and creation otherwise goes to the base class.
 */
package com.qihoo.gamecenter.sdk.login.plugin;

import android.app.Activity;
import android.os.Bundle;

import com.qihoo.gamecenter.sdk.common.ActivityControl;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.login.plugin.h.TextSizes;

public class LoginActivityControl extends BaseActivityControl {

	private Activity activity = null;
	
	public LoginActivityControl(ActivityControl ac) {
		super(ac);
		// Only an ActivityControl that is also an Activity gets the font setup; otherwise activity
		// stays null and setup is skipped.
		if(ac instanceof Activity){
			activity = (Activity)ac;
		}
		LogUtil2.debug("LoginModule.", "BaseActivityControlEx", "init font size!");
		if(activity != null)
			TextSizes.applyScale(activity);
		
	}

	@Override
	public void onCreateControl(Bundle b) {
		super.onCreateControl(b);
	}
}
