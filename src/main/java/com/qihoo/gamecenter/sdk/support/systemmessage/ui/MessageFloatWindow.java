/*
 * Builds a one-row banner for a single system message: a text column with a bold title over one
 * line of content, and a close button at the right end. The owner passes a WindowListener to
 * setListener and a message to setMsg. A tap on the text column forwards the stored message to
 * onMessageClick, and a tap on the close button calls onCloseClick.
 */
package com.qihoo.gamecenter.sdk.support.systemmessage.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessage;
import com.qihoo.gamecenter.sdk.support.utils.SupportUtils;

/**
 * 新系统消息的横幅: 标题与内容, 右边是关闭按钮
 */
public final class MessageFloatWindow extends LinearLayout {
	private final TextView title;
	private final TextView content;
	private WindowListener listener;
	private SystemMessage message;

	public MessageFloatWindow(final Context context) {
		super(context);
		setGravity(Gravity.CENTER_VERTICAL);
		setBackgroundColor(0xf0f1f3f5);
		int padding = AppInfo.dipToPx(context, 8);
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(VERTICAL);
		texts.setPadding(padding, 0, padding, 0);
		title = new TextView(context);
		title.setTextColor(0xff212529);
		title.setTypeface(Typeface.DEFAULT_BOLD);
		title.setSingleLine(true);
		content = new TextView(context);
		content.setTextColor(0xff495057);
		content.setSingleLine(true);
		texts.addView(title);
		texts.addView(content);
		// Width 0 with weight 1 lets the text column take all the width the close button leaves,
		// so a long title is cut instead of pushing the button off the row.
		addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		ImageView close = SupportUtils.createCloseButton(context);
		addView(close);
		texts.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps made before setListener is called are ignored; if setMsg was never called,
				// the message passed on is null.
				if (listener != null) {
					listener.onMessageClick(context, message);
				}
			}
		});
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onCloseClick();
				}
			}
		});
	}

	public void setListener(WindowListener windowListener) {
		listener = windowListener;
	}

	/**
	 * msg must not be null, since its title and content are read at once.
	 */
	public void setMsg(SystemMessage msg) {
		message = msg;
		title.setText(msg.title);
		content.setText(msg.content);
	}
}
