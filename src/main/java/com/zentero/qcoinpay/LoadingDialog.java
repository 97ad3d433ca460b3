/*
 * Builds the wait overlay in code: a row holding a spinning ProgressBar and white "please wait"
 * text on a dark translucent background, padded 16dp.
 */
package com.zentero.qcoinpay;

import android.app.Activity;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** The "please wait" overlay. */
final class LoadingDialog extends LinearLayout {

	LoadingDialog(Activity activity) {
		super(activity);
		setGravity(Gravity.CENTER_VERTICAL);
		setBackgroundColor(0xEE333333);
		int padding = ScreenUtil.dip(16);
		setPadding(padding, padding, padding, padding);
		addView(new ProgressBar(activity));
		TextView text = new TextView(activity);
		text.setText("请稍候...");
		text.setTextColor(0xFFFFFFFF);
		// The left padding separates the text from the spinner.
		text.setPadding(padding, 0, 0, 0);
		addView(text);
	}
}
