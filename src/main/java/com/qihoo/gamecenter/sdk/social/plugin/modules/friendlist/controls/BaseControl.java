/*
 * Builds a screen with an orange title bar above content that a subclass supplies. Both the bar's
 * back button and the system back key go to onFinishControl, which finishes the activity.
 * onCreateControl creates the title view, so setTitle only works after it has run. buildTitleBar
 * is shared with BaseFriendControl: it places a back button, a centered title and a right-hand
 * frame supplied by the caller on one bar.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.controls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.ActivityControl;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.social.plugin.util.CommonUtils;
import com.qihoo.gamecenter.sdk.social.plugin.util.SocialLoginBase;

/**
 * 带标题栏的设置类界面: 标题栏的返回与系统返回键都经 onFinishControl 结束界面
 */
public abstract class BaseControl extends BaseActivityControl {
	/**
	 * The host cast to an Activity; if the ActivityControl passed in is not one, the constructor
	 * throws ClassCastException.
	 */
	protected Activity activity;
	protected Intent intent;
	/**
	 * Stays null until onCreateControl creates it, so calling setTitle earlier throws
	 * NullPointerException.
	 */
	private TextView titleView;

	public BaseControl(ActivityControl control, Intent intent) {
		super(control);
		this.activity = (Activity) control;
		this.intent = intent;
	}

	/**
	 * Called once from onCreateControl with the activity as context; the returned view fills the
	 * height left under the title bar.
	 */
	protected abstract View createView(Context context);

	public void setTitle(String title) {
		titleView.setText(title);
	}

	@Override
	public void onCreateControl(Bundle savedInstanceState) {
		super.onCreateControl(savedInstanceState);
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		titleView = new TextView(activity);
		root.addView(buildTitleBar(activity, titleView, new FrameLayout(activity), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onFinishControl();
			}
		}));
		// A height of 0 with weight 1 makes the content take all the space that the 48dp title bar
		// leaves.
		root.addView(createView(activity), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		activity.setContentView(root);
	}

	@Override
	public void onBackPressedControl() {
		onFinishControl();
	}

	/**
	 * Both back paths end here, so a subclass override can run steps before the activity closes.
	 */
	public void onFinishControl() {
		activity.finish();
	}

	/** 返回按钮, 居中的标题, 右侧区域 */
	static View buildTitleBar(Context context, TextView title, FrameLayout right, View.OnClickListener back) {
		// The bar gets LinearLayout params, so it is meant as a child of a LinearLayout; both
		// callers add it first to a vertical one.
		FrameLayout bar = new FrameLayout(context);
		bar.setBackgroundColor(Color.parseColor("#ff7e00"));
		bar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtils.scaleByDensity(context, 48)));
		Button backButton = new Button(context);
		backButton.setText("返回");
		backButton.setOnClickListener(back);
		// The back button sits at the left edge at full bar height, and the right frame mirrors it
		// on the right, while the title is centered in the bar on its own.
		bar.addView(backButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.LEFT | Gravity.CENTER_VERTICAL));
		title.setTextColor(Color.WHITE);
		// Title size is in sp, so it follows the user's font scale.
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, SocialLoginBase.TEXT_SIZE_TITLE);
		bar.addView(title, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		bar.addView(right, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
		return bar;
	}
}
