/*
 * Answers a launch with a fixed offline-mode login result and never shows a login screen. run
 * enables exit for the current user, hands the JSON (errno 1) to the hosting activity's callback,
 * then finishes the activity.
 */
package com.qihoo.gamecenter.sdk.login.plugin.bindphone;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.ActionDispatcher;
import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.ActivityControl;
import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;

/**
 * 离线登录: 游戏支持离线(support_offline)而没有网络时, 不显示登录界面, 直接返回离线模式的登录结果
 */
final class OfflineLoginLayer implements ActionDispatcher.Launchable {

    @Override
    public final void run(ActivityControl control, Intent intent) {
        LogUtil2.debug("LoginModule.", "OfflineLoginLayer", "no network, offline login");
        CurrentUser.setExitEnabled(true);
        // The ActivityControl must be an Activity that also implements ActivityCallback, or one of
        // the two casts throws ClassCastException.
        Activity activity = (Activity) control;
        ((ActivityCallback) activity).execCallback(
                "{\"data\":{\"mode\":\"offline\", \"state\":\"test_state111\",\"access_token\":\"\"},\"errno\":1}");
        activity.finish();
    }
}
