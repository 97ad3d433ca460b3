/*
 * Shows a confirm dialog asking the user to verify a phone number, by filling the dlg_* extras and
 * running PromptDlgLayer on the same intent. The intent's callback_id is replaced with a newly
 * registered callback, so the dialog's answer comes here first. "true" launches SDK function 261
 * and hands that screen's result to the original caller; any other answer goes straight to the
 * caller.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.invitefriend;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.ActionDispatcher;
import com.qihoo.gamecenter.sdk.common.ActivityControl;
import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.social.plugin.PaymentStrings;
import com.qihoo.gamecenter.sdk.social.plugin.modules.PromptDlgLayer;
import com.qihoo.gamecenter.sdk.social.plugin.util.CommonUtils;

/**
 * 绑定手机号的提示: 确认后进入绑定手机号界面(261), 其结果交给调用者; 取消回传 "false"
 */
public final class BindPhonePromptLayer implements ActionDispatcher.Launchable {
	@Override
	public final void run(ActivityControl control, final Intent intent) {
		final Activity activity = (Activity) control;
		// Read before callback_id is overwritten below, because afterwards the extra points at
		// this class's own callback; a missing id reads as 0.
		final IDispatcherCallback caller = CallbackRegistry.getCallback(intent.getLongExtra("callback_id", 0));
		intent.putExtra("dlg_title", PaymentStrings.getString(PaymentStrings.StringKey.verify_phone_number_title));
		intent.putExtra("dlg_text", PaymentStrings.getString(PaymentStrings.StringKey.verify_phone_number_message));
		intent.putExtra("dlg_okbtn_txt", PaymentStrings.getString(PaymentStrings.StringKey.verify_phone_number_action));
		intent.putExtra("callback_id", CallbackRegistry.register(new IDispatcherCallback() {
			@Override
			public void onFinished(String data) {
				if ("true".equals(data)) {
					Intent bind = new Intent();
					bind.putExtra("function_code", 261);
					// Carries the orientation flag over, defaulting to true when it is absent.
					bind.putExtra("screen_orientation", intent.getBooleanExtra("screen_orientation", true));
					CommonUtils.invokeSdkActivity2(activity, bind, caller);
				} else if (caller != null) {
					caller.onFinished(data);
				}
			}
		}));
		new PromptDlgLayer().run(control, intent);
	}
}
