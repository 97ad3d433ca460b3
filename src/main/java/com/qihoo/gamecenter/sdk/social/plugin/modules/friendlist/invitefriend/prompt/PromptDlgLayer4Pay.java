/*
 * Passes the unchanged control and intent to a new PromptDlgLayer, so it reads the same extras and
 * returns the same results under its own launchable.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.invitefriend.prompt;

import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.ActionDispatcher;
import com.qihoo.gamecenter.sdk.common.ActivityControl;
import com.qihoo.gamecenter.sdk.social.plugin.modules.PromptDlgLayer;

/**
 * 支付中的确认框: 同 PromptDlgLayer (dlg_* extras, 回传 "true"/"false")
 */
public final class PromptDlgLayer4Pay implements ActionDispatcher.Launchable {
	@Override
	public final void run(ActivityControl control, Intent intent) {
		new PromptDlgLayer().run(control, intent);
	}
}
