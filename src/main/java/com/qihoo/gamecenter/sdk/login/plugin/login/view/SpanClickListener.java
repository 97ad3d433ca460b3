package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.text.style.ClickableSpan;

/**
 * 文字链接的点击
 */
public abstract class SpanClickListener extends ClickableSpan {
}
