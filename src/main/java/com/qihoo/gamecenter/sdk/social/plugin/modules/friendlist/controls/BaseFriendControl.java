/*
 * Builds the same title-bar-over-content screen as BaseControl, reusing its buildTitleBar. It also
 * keeps the bar's right-hand frame so a subclass can swap a view into it, and it gives subclasses
 * a release step on destroy. The bar's back button goes to onCloseControl; the system back key is
 * left to the base class. setTitle and setRightView only work after onCreateControl has built
 * their views.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.controls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.ActivityControl;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;

/**
 * 好友类界面: 标题栏(返回, 标题, 右侧按钮)下面是子类的内容
 */
public abstract class BaseFriendControl extends BaseActivityControl {
	public Activity activity;
	public Intent intent;
	private TextView titleView;
	/**
	 * Right-hand slot of the title bar; holds only the view last passed to setRightView.
	 */
	private FrameLayout rightView;

	public BaseFriendControl(ActivityControl control, Intent intent) {
		super(control);
		this.activity = (Activity) control;
		this.intent = intent;
	}

	protected abstract View onCreateView(Context context);

	/**
	 * Called from onDestroyControl before super.onDestroyControl runs.
	 */
	protected abstract void onReleaseControl();

	/** 标题栏的返回 */
	protected void onCloseControl() {
		activity.finish();
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void setRightView(View view) {
		// Cleared first so repeated calls replace the view rather than stack views.
		rightView.removeAllViews();
		rightView.addView(view);
	}

	@Override
	public void onCreateControl(Bundle savedInstanceState) {
		super.onCreateControl(savedInstanceState);
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		titleView = new TextView(activity);
		rightView = new FrameLayout(activity);
		root.addView(BaseControl.buildTitleBar(activity, titleView, rightView, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCloseControl();
			}
		}));
		root.addView(onCreateView(activity), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		activity.setContentView(root);
	}

	@Override
	public void onDestroyControl() {
		onReleaseControl();
		super.onDestroyControl();
	}
}
