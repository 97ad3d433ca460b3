/*
 * Finishes a login in two stages: run updates the logic's login state on whichever thread executes
 * it, then posts to the handler a step that resets the login flags before passing account, data
 * and callback to onLoginResult.
 */
package com.qihoo.gamecenter.sdk.login.plugin.logic;

import android.os.Handler;

import org.json.JSONObject;

final class LoginResultRunnable implements Runnable {
    final JsonCallback callback;
    final String account;
    final Handler handler;
	final LoginLogic logic;
    final JSONObject data;
    
    LoginResultRunnable(LoginLogic logic, Handler handler, String account,
			JSONObject data, JsonCallback callback) {
		super();
		
		this.logic = logic;
		this.handler = handler;
		this.account = account;
		this.data = data;
		this.callback = callback;
	}

	@Override
    public final void run() {
		this.logic.loginState.awaitUnblocked();
        // The flags are reset before the result is delivered, so onLoginResult sees them already
        // cleared.
        this.handler.post(new Runnable(){
            
            @Override
            public final void run() {
            	logic.setLoginIdle(false);
                logic.onLoginResult(account, data, callback);
            }});
    }
}
