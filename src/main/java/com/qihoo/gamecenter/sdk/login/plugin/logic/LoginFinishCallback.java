/*
 * The result of a whole login (the login JSON, or a failure JSON) as LoginLogic.login hands it on.
 */
package com.qihoo.gamecenter.sdk.login.plugin.logic;

import org.json.JSONObject;

public abstract class LoginFinishCallback extends JsonCallback {
    public abstract void onLoginFinished(JSONObject result);

    @Override
    public final void onResult(JSONObject result) {
        onLoginFinished(result);
    }
}
