/*
 * Re-checks a saved account by replaying its stored token against the social login request and
 * returns the saved user info, refreshed with the server reply. login stores the application
 * context and callback, then runs LocalTokenLogin on a new thread. That worker reads the stored
 * values from the token database, calls SocialUserLoginTask.fetchLoginResult and reports through
 * notifyResult, which posts the callback back onto the handler's thread. The context and callback
 * are shared fields, so a second login before the first finishes replaces the callback the first
 * one reports to.
 */
package com.qihoo.gamecenter.sdk.login.plugin.task;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.login.plugin.db.UserTokenDbHelper;
import com.qihoo.gamecenter.sdk.login.plugin.h.ErrorReporter;
import com.qihoo.gamecenter.sdk.login.plugin.h.ResponseData;
import com.qihoo.gamecenter.sdk.login.plugin.login.LoginConfig;

import org.json.JSONObject;

public final class LoginResultDispatcher {
    public Context appContext;
    public ResultCallback callback;
    private Handler handler;

    public interface ResultCallback {
        void onResult(boolean success, JSONObject result);
    }

    /**
     * The handler binds to the constructing thread, which is where results are delivered, so that
     * thread needs a Looper.
     */
    public LoginResultDispatcher() {
        this.handler = new Handler();
    }

    public final void login(Context context, String account, ResultCallback callback) {
        // The application context is held because the worker thread may outlive the caller's
        // context.
        this.appContext = context.getApplicationContext();
        this.callback = callback;
        new Thread(new LocalTokenLogin(this, account)).start();
    }

    /**
     * A null callback drops the result; otherwise onResult runs on the handler's thread, not on
     * the worker.
     */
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

    /** Logs in again with the account's stored token, Q/T cookie and user info, and hands the result on. */
    static final class LocalTokenLogin implements Runnable {
        final LoginResultDispatcher dispatcher;
        final String account;

        LocalTokenLogin(LoginResultDispatcher dispatcher, String account) {
            this.dispatcher = dispatcher;
            this.account = account;
        }

        @Override
        public final void run() {
            UserTokenDbHelper dbHelper = UserTokenDbHelper.getInstance(dispatcher.appContext);
            if (dbHelper != null) {
                String token = dbHelper.getToken(account);
                String userInfo = dbHelper.getUserInfo(account);
                String qt = dbHelper.getQtByAccount(account);
                // All three stored values must be non-empty; if any is missing, no request is made
                // and the result is failure.
                if (!(TextUtils.isEmpty(token) || TextUtils.isEmpty(qt) || TextUtils.isEmpty(userInfo))) {
    				// These are set on CurrentUser before the request and are not reset if it
    				// fails.
    				CurrentUser.setCookie(qt);
                	CurrentUser.setSecondaryExtra(token);
                    Intent intent = new Intent();
                    intent.putExtra("login_type", LoginConfig.getLoginType());
                    ResponseData response = SocialUserLoginTask.fetchLoginResult(dispatcher.appContext, intent, token);
                    if (!(response == null || response.json == null)) {
                        try {
                            JSONObject json = response.json;
                            // A missing errno defaults to -1 and counts as failure.
                            if (json.optInt("errno", -1) == 0) {
                                JSONObject data = json.optJSONObject("data");
                                if (data != null) {
                                    JSONObject accessInfo = data.getJSONObject("accessinfo");
                                    JSONObject tokenObj = new JSONObject(userInfo);
                                    JSONObject userData = tokenObj.getJSONObject("data");
                                    // expires_in is read as a string and parsed, so a non-numeric
                                    // value throws, gets reported, and ends as failure.
                                    long expiresIn = Long.parseLong(accessInfo.getJSONObject("token_info").getString("expires_in"));
                                    // Less than 7200 seconds left counts as failure: expires_in
                                    // 3600 falls through to notifyResult(false, null), while 7200
                                    // passes.
                                    if (expiresIn >= 7200L) {
                                        // The stored user info's data object receives the new
                                        // expiry and the whole server reply as user_login_res, and
                                        // the callback gets that top-level object.
                                        if (userData.has("expires_in")) {
                                            userData.remove("expires_in");
                                        }
                                        userData.put("expires_in", expiresIn);
                                        if (userData.has("user_login_res")) {
                                            userData.remove("user_login_res");
                                        }
                                        userData.put("user_login_res", json);
                                        dispatcher.notifyResult(true, tokenObj);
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
            // Reached by every path that did not return success, including caught exceptions, so
            // each run reports exactly once.
            dispatcher.notifyResult(false, null);
        }
    }
}
