/*
 * Builds the result page as a centered vertical column of a large green title, a grey message and
 * a lighter extra line; it sets no text, so callers fill the three fields.
 */
package com.zentero.qcoinpay;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The order result page. */
final class ResultView {
	final View rootView;
	final TextView titleText;
	final TextView messageText;
	final View extraView;

	ResultView(Context context) {
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER_HORIZONTAL);
		root.setBackgroundColor(0xFFFFFFFF);
		int padding = ScreenUtil.dip(20);
		root.setPadding(padding, padding, padding, padding);
		titleText = new TextView(context);
		titleText.setTextSize(20);
		titleText.setTextColor(0xFF2E9E3E);
		root.addView(titleText);
		messageText = new TextView(context);
		messageText.setTextColor(0xFF666666);
		root.addView(messageText);
		TextView extra = new TextView(context);
		extra.setTextColor(0xFF999999);
		root.addView(extra);
		// Kept as a View, so setting its text needs a cast to TextView.
		extraView = extra;
		rootView = root;
	}
}
