/*
 * An OnlineLoadingView whose child ids are offset from 20000000 rather than from the default
 * 10000000.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.controls;

import android.content.Context;

/**
 * 全球排行的加载层, 子视图 id 为 20000022 / 20000025
 */
public final class OnlineGlobalLoadingView extends OnlineLoadingView {
	public OnlineGlobalLoadingView(Context context) {
		super(context, 20000000);
	}
}
