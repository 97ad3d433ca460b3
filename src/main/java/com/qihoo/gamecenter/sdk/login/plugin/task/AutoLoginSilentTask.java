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
    Handler handler = new Handler();
    long startTime = 0;

    public AutoLoginSilentTask(Context context) {
        this.context = context;
    }

    @Override
    public final void execute(Context paramContext, Intent paramIntent, IDispatcherCallback paramIDispatcherCallback) {
        LogUtil2.debug("LoginModule.", "Plugin.AutoLoginSilentTask", "run Entry!");
        paramIntent.putExtra("response_type", "token");
        this.startTime = System.currentTimeMillis();
        this.intent = paramIntent;
        this.callback = paramIDispatcherCallback;
        this.loginManager = new LoginLogic(this.context, this.intent);
        this.loginManager.setAllowModify(this.intent.getBooleanExtra("screen_orientation", true));
        this.loginManager.disableSkip();
        this.loginManager.resetLoginState();
        AccountSession.clearSession();
        CurrentUser.setLoginEnabled(paramIntent.getBooleanExtra("support_offline", false));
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
        this.loginManager.fetchInfo(this);
    }

    @Override
    public final void onResult(String[] arrayOfString) {
        LinkedList localLinkedList = this.loginManager.collectAccounts(arrayOfString);
        this.loginManager.createAccountStore(localLinkedList);
        this.handler.post(new Runnable() {
            @Override
            public final void run() {
                final AutoLoginSilentTask localAutoLoginSilentTask = AutoLoginSilentTask.this;
                boolean bool;
                if (!localAutoLoginSilentTask.loginManager.needsAccountChoice()) {
                    localAutoLoginSilentTask.loginManager.tryAutoLoginByService();
                    localAutoLoginSilentTask.loginManager.canAutoLoginBySdkSelf();
                    if (localAutoLoginSilentTask.loginManager.getLoginType() != 0) {
                        bool = true;
                    } else {
                        bool = false;
                    }
                } else {
                    bool = false;
                }
                if (bool) {
                    LoginFinishCallback local2 = new LoginFinishCallback() {
                        @Override
                        public final void onLoginFinished(JSONObject paramAnonymousJSONObject) {
                            LogUtil2.debug("LoginModule.", "Plugin.AutoLoginSilentTask", "onLoginFinished Entry!");
                            LogUtil2.debug("LoginModule.", "Plugin.AutoLoginSilentTask", "return data = " + (paramAnonymousJSONObject == null ? "null" : paramAnonymousJSONObject.toString()));
                            if (localAutoLoginSilentTask.handleLoginResult(paramAnonymousJSONObject)) {
                                CurrentUser.setExitEnabled(false);
                                LogUtil2.debug("LoginModule.", "Plugin.AutoLoginSilentTask", "onSilentAutoLoginSuccess Entry! jo = ", paramAnonymousJSONObject);
                                localAutoLoginSilentTask.onResult(paramAnonymousJSONObject.toString());
                            } else {
                                localAutoLoginSilentTask.onSilentAutoLoginFailed(paramAnonymousJSONObject);
                            }
                            localAutoLoginSilentTask.loginManager.resetLoginState();
                        }
                    };
                    LoginConfig localRequestConfig = localAutoLoginSilentTask.loginManager.buildLoginRequest(true, null, null);
                    localAutoLoginSilentTask.loginManager.login(local2, localRequestConfig, false);
                    return;
                }
                localAutoLoginSilentTask.onSilentAutoLoginFailed(null);
            }
        });
    }

    final boolean handleLoginResult(JSONObject paramJSONObject) {
        boolean bool = false;
        LogUtil2.debug("LoginModule.", "Plugin.AutoLoginSilentTask", "return data = " + (paramJSONObject == null ? "null" : paramJSONObject.toString()));
        if (paramJSONObject != null) {
            try {
                int i = paramJSONObject.optInt("errno", -1);
                paramJSONObject.optString("errmsg", null);
                if (i == 0) {
                    String accountName = this.loginManager.getAccount();
                    this.loginManager.onLoginSuccess(paramJSONObject, accountName, "auto", false);
                    bool = true;
                }
            } catch (Exception e) {
                ErrorReporter.errorWithThrowable("Plugin.AutoLoginSilentTask", "doOnWeiboLoginFine Exception!", e);
            }
        }
        return bool;
    }

    @Override
    public final void onDisconnected() {
        LogUtil2.debug("LoginModule.", "Plugin.AutoLoginSilentTask", "onAccountSvcDisConnected Entry!");
    }

    final void onSilentAutoLoginFailed(final JSONObject paramJSONObject) {
        LogUtil2.debug("LoginModule.", "Plugin.AutoLoginSilentTask", "onSilentAutoLoginFailed Entry! jo = ", paramJSONObject);
        final boolean showLoginDlg = this.intent.getBooleanExtra("show_dlg_on_failed_autologin", false);
        if (showLoginDlg) {
            Intent localIntent = (Intent)this.intent.clone();
            localIntent.putExtra("function_code", 257);
            localIntent.putExtra("try_auto_login", false);
            LoginUtils.invokeSdkActivity(this.context, localIntent, this.callback);
            this.loginManager.unbindService();
        } else {
            String str = CurrentUser.isExitEnabled() ? "{\"data\":{\"mode\":\"offline\", \"state\":\"test_state111\",\"access_token\":\"\"},\"errno\":1}" : "{\"data\":{\"state\":\"test_state111\",\"access_token\":\"\"},\"errno\":-1}";
            onResult(str);
            LogUtil2.debug("LoginModule.", "Plugin.AutoLoginSilentTask", "total cost = " + (System.currentTimeMillis() - this.startTime));
        }
    }
}
