/*
 * Adds a second button after the one from the base constructor, so the row shows confirm then
 * cancel at equal widths.
 */
package com.qihoo.gamecenter.sdk.social.plugin.promptdlg;

import android.app.Activity;
import android.content.Intent;

/**
 * 确认框: 在提示框的确定(回传 "true")之外加取消(回传 "false")
 */
public final class PromptDlgView extends OkDlgView {
	public PromptDlgView(Activity activity, Intent intent) {
		super(activity, intent);
		addButton("取消", "false");
	}
}
