/*
 * An EditText whose selected state follows its content, selected exactly when it holds text;
 * refreshDisplay forces a redraw plus a new layout pass.
 */
package com.qihoo.gamecenter.sdk.common.view;

import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;

/**
 * 格式化输入的编辑框: 文字改写后刷新选中状态(有内容时为选中, 背景随之变化)与显示
 */
public class CustEditText extends EditText {

	public CustEditText(Context context) {
		super(context);
	}

	public void refreshState() {
		setSelected(!TextUtils.isEmpty(getText()));
	}

	public void refreshDisplay() {
		invalidate();
		requestLayout();
	}
}
