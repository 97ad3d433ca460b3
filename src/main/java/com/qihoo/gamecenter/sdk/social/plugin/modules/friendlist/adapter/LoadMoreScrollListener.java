/*
 * Tracks whether the list is within 8 rows of its end and forwards scroll state to an adapter.
 * When scrolling stops, it preloads visible images and calls onNearEnd.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.adapter;

import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

/**
 * 自动加载更多的滚动listener
 * 
 */
public abstract class LoadMoreScrollListener implements OnScrollListener {

	/**
	 * 滚动还距离列表最后8个单元行的时候，触发回调
	 */
	private boolean nearEnd = false;

	private ImageAdapterBase adapter;
	
	public LoadMoreScrollListener(ImageAdapterBase adapter){
		this.adapter = adapter;
	}
	/**
	 * 距离底部回调
	 */
	protected abstract void onNearEnd();

	/**
	 * Example: first 40, 10 visible and 55 total give 55 < 58, so nearEnd becomes true; with 60
	 * total it is false.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// 当滚动距离底部小于一定数量时，触发回调
		if (totalItemCount < firstVisibleItem + visibleItemCount
				+ 4 * 2) {
			nearEnd = true;
		} else {
			nearEnd = false;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Without an adapter no state is forwarded, but onNearEnd still fires.
		if (adapter != null) {
			adapter.setScrollState(scrollState);
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE)
				adapter.preloadVisible(view);
		}

		// Loading more waits for the scroll to stop, so a fling past the end triggers onNearEnd
		// once at idle rather than on every scroll event.
		if (nearEnd && scrollState == OnScrollListener.SCROLL_STATE_IDLE)
			onNearEnd();
	}

}
