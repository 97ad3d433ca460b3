/*
 * Returns the shared LinkMovementMethod, which lets clickable spans in a TextView respond to taps.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;

/**
 * 让文字中的链接可以点击
 */
public final class TextLinkHelper {
    public static MovementMethod getMovementMethod() {
        return LinkMovementMethod.getInstance();
    }
}
