package com.qihoo.gamecenter.sdk.login.plugin.task;

import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.login.plugin.db.UserTokenDbHelper;
import com.qihoo.gamecenter.sdk.login.plugin.login.LoginConfig;
import com.qihoo.gamecenter.sdk.login.plugin.h.ErrorReporter;
import com.qihoo.gamecenter.sdk.login.plugin.h.ResponseData;

import org.json.JSONObject;

public final class LoginResultDispatcher$1 implements Runnable {
    final LoginResultDispatcher dispatcher;
    final String account;

    public LoginResultDispatcher$1(LoginResultDispatcher dispatcher, String account) {
        this.dispatcher = dispatcher;
        this.account = account;
    }

    @Override
    public final void run() {
        LoginResultDispatcher d = dispatcher;
        String acc = account;
        UserTokenDbHelper dbHelper = UserTokenDbHelper.getInstance(d.appContext);
        if (dbHelper != null) {
            String token = dbHelper.getToken(acc);
            String userInfo = dbHelper.getUserInfo(acc);
            String qt = dbHelper.getQtByAccount(acc);
            if (!(TextUtils.isEmpty(token) || TextUtils.isEmpty(qt) || TextUtils.isEmpty(userInfo))) {
				CurrentUser.setCookie(qt);
            	CurrentUser.setSecondaryExtra(token);
                Intent intent = new Intent();
                intent.putExtra("login_type", LoginConfig.getLoginType());
                ResponseData response = SocialUserLoginTask.fetchLoginResult(d.appContext, intent, token);
                if (!(response == null || response.json == null)) {
                    try {
                        JSONObject json = response.json;
                        if (json.optInt("errno", -1) == 0) {
                            JSONObject data = json.optJSONObject("data");
                            if (data != null) {
                                JSONObject accessInfo = data.getJSONObject("accessinfo");
                                JSONObject tokenObj = new JSONObject(userInfo);
                                JSONObject userData = tokenObj.getJSONObject("data");
                                long expiresIn = Long.parseLong(accessInfo.getJSONObject("token_info").getString("expires_in"));
                                if (expiresIn >= 7200L) {
                                    if (userData.has("expires_in")) {
                                        userData.remove("expires_in");
                                    }
                                    userData.put("expires_in", expiresIn);
                                    if (userData.has("user_login_res")) {
                                        userData.remove("user_login_res");
                                    }
                                    userData.put("user_login_res", json);
                                    d.notifyResult(true, tokenObj);
                                    return;
                                }
                            }
                        }
                    } catch (Exception e) {
                        ErrorReporter.errorWithThrowable("Login.UseLocalTokenLogin4Social", "", e);
                    }
                }
            }
        }
        d.notifyResult(false, null);
    }
}
