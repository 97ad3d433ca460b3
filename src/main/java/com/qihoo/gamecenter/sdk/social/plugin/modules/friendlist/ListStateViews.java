/*
 * Builds the two state views of the friend rank list in code. The first is a full-size loading
 * view with a centered spinner over a hidden error layer; the second is a list footer holding a
 * loading row and a retry button. Each part gets a fixed id, and the text helper gives every label
 * centered text at the shared message size.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.controls.OnlineLoadingView;
import com.qihoo.gamecenter.sdk.social.plugin.style.DrawableLoader;
import com.qihoo.gamecenter.sdk.social.plugin.util.CommonUtils;
import com.qihoo.gamecenter.sdk.social.plugin.util.SocialLoginBase;

/**
 * 好友排行列表的加载层与列表尾(加载中/重试), 同全球排行的样式
 */
public final class ListStateViews {
	public static final class Factory {
		/**
		 * Returns the loading view with its spinner showing and its error layer hidden; switching
		 * between them is left to whoever holds the view.
		 */
		public static View createLoadingView(Context context) {
			OnlineLoadingView loadingView = new OnlineLoadingView(context);
			loadingView.setId(10000021);
			loadingView.setBackgroundColor(Color.WHITE);
			LinearLayout errorLayer = new LinearLayout(context);
			errorLayer.setId(10000025);
			errorLayer.setOrientation(LinearLayout.VERTICAL);
			errorLayer.setGravity(Gravity.CENTER);
			errorLayer.setBackgroundColor(Color.parseColor("#f2f2f2"));
			errorLayer.addView(text(context, "网络不给力，请稍后再试！", "#666664"));
			errorLayer.addView(text(context, "轻触刷新", "#333333"));
			errorLayer.setVisibility(View.GONE);
			// The error layer fills the whole loading view.
			loadingView.addView(errorLayer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			// Added after the error layer, so the frame draws the spinner on top of it.
			ProgressBar progress = new ProgressBar(context);
			progress.setId(10000022);
			loadingView.addView(progress, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
			return loadingView;
		}

		/**
		 * Returns a footer sized as an AbsListView row, 62dp high after density scaling, with both
		 * the loading row and the retry frame inside it.
		 */
		public static View createFooter(Context context) {
			LinearLayout footer = new LinearLayout(context);
			footer.setId(10000029);
			footer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtils.scaleByDensity(context, 62)));
			LinearLayout loadingRow = new LinearLayout(context);
			loadingRow.setId(10000030);
			loadingRow.setGravity(Gravity.CENTER);
			// The footer spinner is a 25dp square, scaled the same way.
			loadingRow.addView(new ProgressBar(context), new LinearLayout.LayoutParams(CommonUtils.scaleByDensity(context, 25), CommonUtils.scaleByDensity(context, 25)));
			loadingRow.addView(text(context, "正在努力加载中……", "#333333"));
			footer.addView(loadingRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			FrameLayout retryFrame = new FrameLayout(context);
			retryFrame.setId(10000033);
			Button retryButton = new Button(context);
			retryButton.setId(10000034);
			// The loader is obtained before the static selector call; its return value is not
			// kept.
			DrawableLoader.getInstance(context);
			DrawableLoader.setViewDrawableSelector(retryButton, -1073741804, -1073741803, -1073741805);
			retryButton.setText("网络不给力，请稍后刷新");
			retryButton.setTextColor(Color.parseColor("#ff666666"));
			retryFrame.addView(retryButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			footer.addView(retryFrame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			// hidden until a next page loads: the control shows it only once the list has rows
			footer.setVisibility(View.GONE);
			return footer;
		}

		/**
		 * Creates a centered label in the given hex color, sized in dp from
		 * SocialLoginBase.MESSAGE_TEXT_SIZE.
		 */
		private static View text(Context context, String text, String color) {
			android.widget.TextView view = new android.widget.TextView(context);
			view.setText(text);
			view.setGravity(Gravity.CENTER);
			view.setTextColor(Color.parseColor(color));
			view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, SocialLoginBase.MESSAGE_TEXT_SIZE);
			return view;
		}
	}
}
