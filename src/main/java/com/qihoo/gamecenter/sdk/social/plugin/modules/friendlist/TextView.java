/*
 * Calls setText only when the new text differs by TextUtils.equals, which compares characters and
 * treats two nulls as equal.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist;

import android.content.Context;
import android.text.TextUtils;

/**
 * 文字不变时不重设, 免去列表刷新时的重新布局
 */
public class TextView extends android.widget.TextView {
	public TextView(Context context) {
		super(context);
	}

	public void setTextOptimized(CharSequence text) {
		if (!TextUtils.equals(getText(), text)) {
			setText(text);
		}
	}
}
