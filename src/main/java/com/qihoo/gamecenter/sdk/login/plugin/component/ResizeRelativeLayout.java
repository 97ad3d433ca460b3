/*
 * Adds no behaviour to RelativeLayout; LoginInputDialog keeps one as its main layout parent.
 */
package com.qihoo.gamecenter.sdk.login.plugin.component;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * 登录模块界面的根布局, 软键盘弹出时随窗口缩放
 */
public class ResizeRelativeLayout extends RelativeLayout {

    public ResizeRelativeLayout(Context context) {
        super(context);
    }
}
