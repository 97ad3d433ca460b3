/*
 * Contract that pages use to show another page by id, optionally passing a Map to that page.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import java.util.Map;

/**
 * 登录界面的页面切换: 各页面通过它显示另一页(页面编号见 LoginLayer.showView)
 */
public interface LoginViewController {
    void showView(int viewId, Map info);

    int getState();

    void hideCurrentDialog();
}
