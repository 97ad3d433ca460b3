/*
 * Tries to log in without showing any UI and reports a JSON string to the dispatcher callback.
 * Control runs from execute, which resets the login state and binds the account service through
 * LoginLogic, to onBindFinished, which asks for the remote account list. It then goes to
 * onResult(String[]), which decides on the main thread whether an automatic login is possible and
 * starts it, and on to handleLoginResult. Each outcome ends in onResult(String), which posts the
 * JSON to the callback and unbinds the service. The one exception is a failure with the dialog
 * extra set, which opens the SDK login activity instead.
 */
package com.qihoo.gamecenter.sdk.login.plugin.task;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.qihoo.gamecenter.sdk.common.ActionDispatcher;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.login.plugin.h.ErrorReporter;
import com.qihoo.gamecenter.sdk.login.plugin.h.LoginUtils;
import com.qihoo.gamecenter.sdk.login.plugin.h.AccountSession;
import com.qihoo.gamecenter.sdk.login.plugin.logic.ActionListener;
import com.qihoo.gamecenter.sdk.login.plugin.logic.LoginFinishCallback;
import com.qihoo.gamecenter.sdk.login.plugin.logic.LoginLogic;
import com.qihoo.gamecenter.sdk.login.plugin.logic.StringArrayCallback;
import com.qihoo.gamecenter.sdk.login.plugin.login.LoginConfig;

import java.util.LinkedList;

import org.json.JSONObject;

public final class AutoLoginSilentTask implements ActionDispatcher.Executable, ActionListener, StringArrayCallback {
    private Intent intent;
    private Context context;
    IDispatcherCallback callback;
    LoginLogic loginManager;
    /**
     * A Handler made without arguments binds to the looper of the constructing thread, so every
     * posted Runnable runs there; constructing the task on a thread without a Looper throws.
     */
    Handler handler = new Handler();
    /**
     * Set at the start of execute and used only for the "total cost" timing logs.
     */
    long startTime = 0;

    public AutoLoginSilentTask(Context context) {
        this.context = context;
    }

    @Override
    public final void execute(Context context, Intent intent, IDispatcherCallback callback) {
        LogUtil2.debug("LoginModule.", "Plugin.AutoLoginSilentTask", "run Entry!");
        // Forces a token response on the caller's intent before LoginLogic is created from it.
        intent.putExtra("response_type", "token");
        this.startTime = System.currentTimeMillis();
        this.intent = intent;
        this.callback = callback;
        // A fresh LoginLogic for each execute call, so the login state, the account store and the
        // service binding belong to this run only.
        this.loginManager = new LoginLogic(this.context, this.intent);
        this.loginManager.setAllowModify(this.intent.getBooleanExtra("screen_orientation", true));
        this.loginManager.disableSkip();
        this.loginManager.resetLoginState();
        AccountSession.clearSession();
        // When the support_offline extra is true, exit is enabled and a missing network fails the
        // run at once, without binding the service. An enabled exit later selects the offline
        // failure JSON, which has errno 1.
        CurrentUser.setLoginEnabled(intent.getBooleanExtra("support_offline", false));
        if (CurrentUser.isLoginEnabled()) {
            CurrentUser.setExitEnabled(true);
            if (!LoginUtils.isNetworkConnected(this.context)) {
                LogUtil2.debug("LoginModule.", "Plugin.AutoLoginSilentTask", "net work is not OK!");
                onSilentAutoLoginFailed(null);
                return;
            }
        }
        this.loginManager.bindService(this);
    }

    /**
     * Posts the delivery and the unbind to the handler thread. With a null callback nothing is
     * posted, so this method neither delivers nor unbinds.
     */
    final void onResult(final String result) {
        if (this.callback != null) {
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    AutoLoginSilentTask.this.callback.onFinished(result);
                    AutoLoginSilentTask.this.loginManager.unbindService();
                    LogUtil2.debug("LoginModule.", "Plugin.AutoLoginSilentTask", "total cost = " + (System.currentTimeMillis() - AutoLoginSilentTask.this.startTime));
                }
            });
        }
    }

    @Override
    public final void onBindFinished() {
        LogUtil2.debug("LoginModule.", "Plugin.AutoLoginSilentTask", "service interface ", this.loginManager.getRemoteService() == null ? "null!" : "getted!");
        LogUtil2.debug("LoginModule.", "Plugin.AutoLoginSilentTask", "fetchRemoteUserList Entry!");
        // Passes this object as the StringArrayCallback, so the account list arrives in
        // onResult(String[]) below.
        this.loginManager.fetchInfo(this);
    }

    @Override
    public final void onResult(String[] accountsFromService) {
        // The account store is built before the decision is posted, so the posted code reads the
        // finished store.
        LinkedList accounts = this.loginManager.collectAccounts(accountsFromService);
        this.loginManager.createAccountStore(accounts);
        this.handler.post(new Runnable() {
            @Override
            public final void run() {
                boolean canAutoLogin;
                // The two probe calls are made for their effect on the login type. canAutoLogin
                // becomes true only when no account choice is needed and getLoginType() is
                // non-zero after both probes.
                if (!AutoLoginSilentTask.this.loginManager.needsAccountChoice()) {
                    AutoLoginSilentTask.this.loginManager.tryAutoLoginByService();
                    AutoLoginSilentTask.this.loginManager.canAutoLoginBySdkSelf();
                    if (AutoLoginSilentTask.this.loginManager.getLoginType() != 0) {
                        canAutoLogin = true;
                    } else {
                        canAutoLogin = false;
                    }
                } else {
                    canAutoLogin = false;
                }
                if (canAutoLogin) {
                    LoginFinishCallback finishCallback = new LoginFinishCallback() {
                        @Override
                        public final void onLoginFinished(JSONObject result) {
                            LogUtil2.debug("LoginModule.", "Plugin.AutoLoginSilentTask", "onLoginFinished Entry!");
                            LogUtil2.debug("LoginModule.", "Plugin.AutoLoginSilentTask", "return data = " + (result == null ? "null" : result.toString()));
                            // On success, exit is disabled and the server JSON is delivered
                            // unchanged. Otherwise the failure path runs with that JSON. The login
                            // state is reset in both cases.
                            if (AutoLoginSilentTask.this.handleLoginResult(result)) {
                                CurrentUser.setExitEnabled(false);
                                LogUtil2.debug("LoginModule.", "Plugin.AutoLoginSilentTask", "onSilentAutoLoginSuccess Entry! jo = ", result);
                                AutoLoginSilentTask.this.onResult(result.toString());
                            } else {
                                AutoLoginSilentTask.this.onSilentAutoLoginFailed(result);
                            }
                            AutoLoginSilentTask.this.loginManager.resetLoginState();
                        }
                    };
                    LoginConfig requestConfig = AutoLoginSilentTask.this.loginManager.buildLoginRequest(true, null, null);
                    AutoLoginSilentTask.this.loginManager.login(finishCallback, requestConfig, false);
                    return;
                }
                AutoLoginSilentTask.this.onSilentAutoLoginFailed(null);
            }
        });
    }

    /**
     * Succeeds only for a non-null result whose errno is 0; a missing errno reads as -1 and counts
     * as failure. On success the login is recorded for the current account with mode "auto". An
     * exception thrown while doing so is reported and turns the result into false.
     */
    final boolean handleLoginResult(JSONObject result) {
        boolean success = false;
        LogUtil2.debug("LoginModule.", "Plugin.AutoLoginSilentTask", "return data = " + (result == null ? "null" : result.toString()));
        if (result != null) {
            try {
                int errno = result.optInt("errno", -1);
                result.optString("errmsg", null);
                if (errno == 0) {
                    String accountName = this.loginManager.getAccount();
                    this.loginManager.onLoginSuccess(result, accountName, "auto", false);
                    success = true;
                }
            } catch (Exception e) {
                ErrorReporter.errorWithThrowable("Plugin.AutoLoginSilentTask", "doOnWeiboLoginFine Exception!", e);
            }
        }
        return success;
    }

    @Override
    public final void onDisconnected() {
        // A disconnect is only logged: no result is delivered and the callback is not told.
        LogUtil2.debug("LoginModule.", "Plugin.AutoLoginSilentTask", "onAccountSvcDisConnected Entry!");
    }

    final void onSilentAutoLoginFailed(final JSONObject result) {
        LogUtil2.debug("LoginModule.", "Plugin.AutoLoginSilentTask", "onSilentAutoLoginFailed Entry! jo = ", result);
        // The extra defaults to false, so the fixed failure JSON below is the default outcome.
        final boolean showLoginDlg = this.intent.getBooleanExtra("show_dlg_on_failed_autologin", false);
        if (showLoginDlg) {
            // A clone is edited so that the original intent keeps its extras. The clone gets
            // function code 257 and has try_auto_login turned off before it opens the login
            // activity with the same callback.
            Intent loginIntent = (Intent)this.intent.clone();
            loginIntent.putExtra("function_code", 257);
            loginIntent.putExtra("try_auto_login", false);
            LoginUtils.invokeSdkActivity(this.context, loginIntent, this.callback);
            // This branch never reaches onResult(String), so the service is unbound here directly.
            this.loginManager.unbindService();
        } else {
            // Both failure strings echo the state value and an empty access token. The offline
            // one, errno 1, is chosen only while exit is enabled; the other has errno -1.
            String failureJson = CurrentUser.isExitEnabled() ? "{\"data\":{\"mode\":\"offline\", \"state\":\"test_state111\",\"access_token\":\"\"},\"errno\":1}" : "{\"data\":{\"state\":\"test_state111\",\"access_token\":\"\"},\"errno\":-1}";
            onResult(failureJson);
            LogUtil2.debug("LoginModule.", "Plugin.AutoLoginSilentTask", "total cost = " + (System.currentTimeMillis() - this.startTime));
        }
    }
}
