package com.qihoo.gamecenter.sdk.login.plugin.bindphone;

import android.view.View;

final class LoginLayer$4 implements android.view.View.OnLongClickListener {

    @Override
    public final boolean onLongClick(View view) {
        return true;
    }

    LoginLayer$4(LoginLayer loginlayer) {
        layer = loginlayer;
    }

    final LoginLayer layer;
}
