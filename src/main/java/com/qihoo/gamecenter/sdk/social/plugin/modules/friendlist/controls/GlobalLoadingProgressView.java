/*
 * A ProgressBar switched to indeterminate mode at construction, so it spins without a progress
 * value.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.controls;

import android.content.Context;
import android.widget.ProgressBar;

/**
 * 全球排行加载中的转圈
 */
public final class GlobalLoadingProgressView extends ProgressBar {
	public GlobalLoadingProgressView(Context context) {
		super(context);
		setIndeterminate(true);
	}
}
