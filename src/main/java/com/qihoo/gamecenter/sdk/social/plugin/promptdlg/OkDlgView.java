/*
 * Builds a dimmed full-screen layer holding a white 300dp box with a title, a message and a button
 * row, all text read from intent extras. Each button added through addButton passes its fixed
 * result string to the host activity's execCallback and then finishes the activity, so the host
 * must implement ActivityCallback. Subclasses add more buttons to the same row after this
 * constructor runs.
 */
package com.qihoo.gamecenter.sdk.social.plugin.promptdlg;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.social.plugin.util.CommonUtils;
import com.qihoo.gamecenter.sdk.social.plugin.util.SocialLoginBase;

/**
 * 提示框: dlg_title, dlg_text 与一个按钮 dlg_okbtn_txt; 按下回传 "true" 并关闭
 */
public class OkDlgView extends LinearLayout {
	protected final Activity activity;
	/**
	 * Row shared with subclasses; each button in it gets weight 1, so all buttons share the width
	 * equally.
	 */
	protected final LinearLayout buttons;

	public OkDlgView(Activity activity, Intent intent) {
		super(activity);
		this.activity = activity;
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		// The half-transparent black behind the box dims the screen.
		setBackgroundColor(Color.parseColor("#80000000"));
		LinearLayout box = new LinearLayout(activity);
		box.setOrientation(VERTICAL);
		box.setBackgroundColor(Color.WHITE);
		int pad = CommonUtils.scaleByDensity(activity, 16);
		box.setPadding(pad, pad, pad, pad);
		addView(box, new LayoutParams(CommonUtils.scaleByDensity(activity, 300), LayoutParams.WRAP_CONTENT));
		box.addView(text(intent.getStringExtra("dlg_title"), SocialLoginBase.TEXT_SIZE_TITLE, "#333333"));
		box.addView(text(intent.getStringExtra("dlg_text"), SocialLoginBase.MESSAGE_TEXT_SIZE, "#666666"));
		buttons = new LinearLayout(activity);
		buttons.setGravity(Gravity.CENTER);
		box.addView(buttons);
		String ok = intent.getStringExtra("dlg_okbtn_txt");
		// A missing or empty dlg_okbtn_txt falls back to a default label.
		addButton(TextUtils.isEmpty(ok) ? "确定" : ok, "true");
	}

	private TextView text(String text, float size, String color) {
		TextView view = new TextView(activity);
		view.setText(text);
		// Sizes here are in dip rather than sp, so they ignore the user's font scale.
		view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
		view.setTextColor(Color.parseColor(color));
		view.setPadding(0, 0, 0, CommonUtils.scaleByDensity(activity, 12));
		return view;
	}

	protected final void addButton(String text, final String result) {
		Button button = new Button(activity);
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((ActivityCallback) activity).execCallback(result);
				// Runs after the callback, so the dialog closes whatever the result.
				activity.finish();
			}
		});
		buttons.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
	}
}
