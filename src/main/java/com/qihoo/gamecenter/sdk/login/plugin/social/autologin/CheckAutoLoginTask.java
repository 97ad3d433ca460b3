/*
 * Answers whether the game can log in automatically with a JSON string,
 * {"errno":0,"autologin":"true"} or "false", passed to the dispatcher callback. execute checks the
 * network and then either posts "false" at once or binds the account service. onBindFinished then
 * asks the login logic for the remote user list, and onResult builds the account store and picks
 * the answer. execute must run first because it creates the handler, callback and login logic that
 * every later step uses. Results and the final decision run on the thread that called execute.
 */
package com.qihoo.gamecenter.sdk.login.plugin.social.autologin;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.qihoo.gamecenter.sdk.common.ActionDispatcher;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.login.plugin.logic.ActionListener;
import com.qihoo.gamecenter.sdk.login.plugin.logic.LoginLogic;
import com.qihoo.gamecenter.sdk.login.plugin.logic.StringArrayCallback;
import com.qihoo.gamecenter.sdk.login.plugin.h.LoginUtils;

import java.util.LinkedList;

public final class CheckAutoLoginTask implements ActionDispatcher.Executable, ActionListener, StringArrayCallback {
    IDispatcherCallback dispatcherCallback;
    private Intent intent;
    LoginLogic loginHelper;
    private Handler handler;
    private Context context;

    /**
     * Only this context is kept for the login logic; the context later passed to execute is used
     * just for the network check.
     */
    public CheckAutoLoginTask(Context context) {
        this.context = context;
    }

    @Override
    public final void onBindFinished() {
        LogUtil2.debug("LoginModule.", "Plugin.CheckAutoLoginTask", "service interface ", loginHelper.getRemoteService() == null ? "null!" : "getted!");
        LogUtil2.debug("LoginModule.", "Plugin.CheckAutoLoginTask", "fetchRemoteUserList Entry!");
        loginHelper.fetchInfo(this);
    }

    @Override
    public final void execute(Context context, Intent intent, IDispatcherCallback callback) {
        LogUtil2.debug("LoginModule.", "Plugin.CheckAutoLoginTask", "begin CheckAutoLoginTask... ");
        this.intent = intent;
        // A no-argument Handler binds to the calling thread's Looper, so execute must run on a
        // thread that has one.
        handler = new Handler();
        dispatcherCallback = callback;
        loginHelper = new LoginLogic(this.context, this.intent);
        if (!LoginUtils.isNetworkConnected(context)) {
            LogUtil2.debug("LoginModule.", "Plugin.CheckAutoLoginTask", "net work unavilable! can not auto login");
            // With no network the service is never bound, so for this call neither onBindFinished
            // nor onResult runs.
            postResult("{\"errno\":0, \"autologin\":\"false\"}");
        } else {
            loginHelper.bindService(this);
        }
    }

    final void postResult(String result) {
        if (handler != null) {
            // A zero delay still defers onFinished to a later turn of the handler's loop instead
            // of running it inside the caller's stack; if execute never set the handler, the
            // result is dropped.
            handler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    if (dispatcherCallback != null) {
                        LogUtil2.debug("LoginModule.", "Plugin.CheckAutoLoginTask", "result is" + result);
                        dispatcherCallback.onFinished(result);
                    }
                }
            }, 0);
        }
    }

    @Override
    public final void onResult(String[] userList) {
        LogUtil2.debug("LoginModule.", "Plugin.CheckAutoLoginTask", "onGotUserList Entry!");
        LogUtil2.debug("LoginModule.", "Plugin.CheckAutoLoginTask", "userList=");
        if (userList != null) {
            for (String user : userList) {
                if (user != null) {
                    LogUtil2.debug("LoginModule.", "Plugin.CheckAutoLoginTask", user);
                } else {
                    LogUtil2.debug("LoginModule.", "Plugin.CheckAutoLoginTask", "null");
                }
            }
        } else {
            LogUtil2.debug("LoginModule.", "Plugin.CheckAutoLoginTask", "list null");
        }
        // Accounts are collected on whatever thread delivered the list; only the decision below
        // moves onto the handler's thread.
        final LinkedList accounts = loginHelper.collectAccounts(userList);
        handler.post(new Runnable() {
            @Override
            public final void run() {
                CheckAutoLoginTask task = CheckAutoLoginTask.this;
                LinkedList list = accounts;
                LogUtil2.debug("LoginModule.", "Plugin.CheckAutoLoginTask", "checkAutoLoginState Entry!");
                task.loginHelper.createAccountStore(list);
                // The checks run in order and the first match wins: a logout last time forces
                // "false" even when the service or the SDK itself could log in, and the service is
                // asked before the SDK's own check.
                if (task.loginHelper.needsAccountChoice()) {
                    LogUtil2.debug("LoginModule.", "Plugin.CheckAutoLoginTask", "detect can not auto login due to logout last time!");
                    task.postResult("{\"errno\":0, \"autologin\":\"false\"}");
                } else if (task.loginHelper.tryAutoLoginByService()) {
                    LogUtil2.debug("LoginModule.", "Plugin.CheckAutoLoginTask", "detect can auto login by service");
                    task.postResult("{\"errno\":0, \"autologin\":\"true\"}");
                } else if (task.loginHelper.canAutoLoginBySdkSelf()) {
                    task.postResult("{\"errno\":0, \"autologin\":\"true\"}");
                } else {
                    LogUtil2.debug("LoginModule.", "Plugin.CheckAutoLoginTask", "detect can not auto login at all!");
                    task.postResult("{\"errno\":0, \"autologin\":\"false\"}");
                }
                // Runs after every branch, so the service is unbound only once the answer has been
                // posted.
                CheckAutoLoginTask.this.loginHelper.unbindService();
            }
        });
    }

    @Override
    public final void onDisconnected() {
        // Only logs; no result is posted from here.
        LogUtil2.debug("LoginModule.", "Plugin.CheckAutoLoginTask", "onAccountSvcDisConnected Entry!");
    }
}
