/*
 * A white rounded card with a bold title, a description and two equal-width buttons.
 * setPlanningInfo fills the text later and hides the details button when no URL is given; it does
 * not store the URL, so the listener must know the target on its own. Button clicks go to a single
 * listener that can be set at any time, and clicks are ignored while none is set.
 */
package com.qihoo.gamecenter.sdk.support.planning.view;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.support.utils.SupportUtils;

/**
 * 活动弹窗: 标题、说明, "知道了"与"查看详情"(有详情地址时)
 */
public final class PlanningView extends LinearLayout {
	public interface OnPlanningClickListener {
		void onOkClicked();

		void onInfoClicked();
	}

	private final TextView title;
	private final TextView description;
	private final Button info;
	private OnPlanningClickListener listener;

	public PlanningView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		int padding = AppInfo.dipToPx(context, 16);
		setPadding(padding, padding, padding, padding);
		GradientDrawable background = new GradientDrawable();
		background.setColor(0xffffffff);
		background.setCornerRadius(AppInfo.dipToPx(context, 8));
		// setBackgroundDrawable is the older, deprecated name of setBackground and works on every
		// API level.
		setBackgroundDrawable(background);

		title = new TextView(context);
		title.setTextColor(0xff222222);
		// The values are in sp, the default unit of setTextSize.
		title.setTextSize(18);
		title.setTypeface(Typeface.DEFAULT_BOLD);
		addView(title);
		description = new TextView(context);
		description.setTextColor(0xff555555);
		description.setTextSize(14);
		// Half the padding goes above and the full padding below, separating the description from
		// the buttons; with 16dp padding that is 8dp above and 16dp below.
		description.setPadding(0, padding / 2, 0, padding);
		addView(description);

		LinearLayout buttons = new LinearLayout(context);
		buttons.setGravity(Gravity.CENTER);
		Button ok = SupportUtils.createButton(context, "知道了");
		info = SupportUtils.createButton(context, "查看详情");
		// One params object is shared by both buttons: each gets weight 1 and side margins of a
		// quarter of the padding, for example 4dp at 16dp padding.
		LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
		params.setMargins(padding / 4, 0, padding / 4, 0);
		buttons.addView(ok, params);
		buttons.addView(info, params);
		addView(buttons);
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A click before a listener is set does nothing.
				if (listener != null) {
					listener.onOkClicked();
				}
			}
		});
		info.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onInfoClicked();
				}
			}
		});
	}

	public void setOnPlanningClickListener(OnPlanningClickListener onPlanningClickListener) {
		listener = onPlanningClickListener;
	}

	public void setPlanningInfo(String titleText, String descriptionText, String url) {
		title.setText(titleText);
		description.setText(descriptionText);
		// The URL only decides visibility; when the details button is hidden, the ok button fills
		// the row alone, since weight is split only among visible buttons.
		info.setVisibility(TextUtils.isEmpty(url) ? GONE : VISIBLE);
	}
}
