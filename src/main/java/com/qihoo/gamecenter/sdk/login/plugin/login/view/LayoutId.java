package com.qihoo.gamecenter.sdk.login.plugin.login.view;

/**
 * 登录模块界面中的 View id
 */
public enum LayoutId {
    MAIN_LAYOUT_ID
}
