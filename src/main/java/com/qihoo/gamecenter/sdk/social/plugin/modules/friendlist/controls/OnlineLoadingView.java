/*
 * An overlay frame that switches two children, found by id relative to idBase, between loading,
 * error and hidden states. The children are not created here; the caller adds them with those ids.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.controls;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 盖在列表上的加载层: 进度(id+22)或网络错误(id+25, 轻触重试)
 */
public class OnlineLoadingView extends FrameLayout {
	public interface OnRetryListener {
		void onRetry();
	}

	private final int idBase;

	public OnlineLoadingView(Context context) {
		this(context, 10000000);
	}

	OnlineLoadingView(Context context, int idBase) {
		super(context);
		this.idBase = idBase;
	}

	/**
	 * Sets this frame's visibility and shows at most one of the two children; a child that is not
	 * found is skipped.
	 */
	private void showChildren(int visibility, boolean progress, boolean error) {
		setVisibility(visibility);
		View progressView = findViewById(idBase + 22);
		View errorView = findViewById(idBase + 25);
		if (progressView != null) {
			progressView.setVisibility(progress ? VISIBLE : GONE);
		}
		if (errorView != null) {
			errorView.setVisibility(error ? VISIBLE : GONE);
		}
	}

	/**
	 * reset keeps the frame visible but blank, unlike stopLoading, which hides the whole frame.
	 */
	public void reset() {
		showChildren(VISIBLE, false, false);
	}

	public void showLoading() {
		showChildren(VISIBLE, true, false);
	}

	public void stopLoading() {
		showChildren(GONE, false, false);
	}

	public void showError() {
		showChildren(VISIBLE, false, true);
	}

	/**
	 * Only the error child gets the click. Tapping it switches to the loading state before onRetry
	 * runs, so the retry starts with the spinner showing.
	 */
	public void setOnClickListener(final OnRetryListener listener) {
		findViewById(idBase + 25).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLoading();
				listener.onRetry();
			}
		});
	}
}
