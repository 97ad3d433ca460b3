package com.qihoo.gamecenter.sdk.login.plugin.bindphone;

import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.login.plugin.logic.ActionListener;

final class LoginLayer$1 implements ActionListener {

    LoginLayer$1(LoginLayer loginlayer) {
        layer = loginlayer;
    }

    @Override
    public final void onBind() {
        if (layer.accountService.getAssistantService() != null) {
            layer.showView(2, 2, null);
            layer.intent.putExtra("bind_target", 1);
        } else {
            LogUtil2.debug("LoginModule.", "LoginLayer", "无法绑定助手服务，将使用SDK登录注册。");
            layer.showView(2, 1, null);
        }
    }

    @Override
    public final void onUnbind() {
        layer.intent.removeExtra("bind_target");
    }

    final LoginLayer layer;
}
