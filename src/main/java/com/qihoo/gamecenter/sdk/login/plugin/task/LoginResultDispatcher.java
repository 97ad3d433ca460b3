package com.qihoo.gamecenter.sdk.login.plugin.task;

import android.content.Context;
import android.os.Handler;

import org.json.JSONObject;

public final class LoginResultDispatcher {
    public Context appContext;
    public ResultCallback callback;
    private Handler handler;

    public interface ResultCallback {
        void onResult(boolean success, JSONObject result);
    }

    public LoginResultDispatcher() {
        this.handler = new Handler();
    }

    public final void login(Context context, String account, ResultCallback callback) {
        this.appContext = context.getApplicationContext();
        this.callback = callback;
        new Thread(new LoginResultDispatcher$1(this, account)).start();
    }

    final void notifyResult(boolean success, JSONObject result) {
        if (this.callback != null) {
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    callback.onResult(success, result);
                }
            });
        }
    }
}
