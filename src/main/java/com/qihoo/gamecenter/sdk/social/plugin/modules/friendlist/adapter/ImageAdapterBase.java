/*
 * Declares the two scroll hooks LoadMoreScrollListener calls on an adapter: scroll state updates
 * and visible-range image preloading.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.adapter;

import android.widget.AbsListView;
import android.widget.BaseAdapter;

public abstract class ImageAdapterBase extends BaseAdapter {
	
	//设置滚动状态
	public abstract void setScrollState(int state);
	
	//预加载屏幕可见范围的图片
	public abstract void preloadVisible(AbsListView view);
}
