/*
 * Receives the result of the app-store account-service bind and forwards it to the outer
 * connector's listener. A connection that arrives after BindTimeoutRunnable has marked the shared
 * BindState as timed out is ignored, since the listener already got a null connection. Otherwise
 * bound is set, so the pending timeout does nothing. handled keeps onConnected from being
 * forwarded more than once per connection object, while disconnections are always forwarded.
 */
package com.qihoo.gamecenter.sdk.login.plugin.logic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;

import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.login.plugin.logic.AccountSvcConnector.AppStoreConnector;
import com.qihoo.gamecenter.sdk.login.plugin.logic.AccountSvcConnector.AppStoreConnector.BindState;

final class BindServiceConnection implements ServiceConnection {
    
    boolean handled;
    final BindState state;
	final AppStoreConnector connector;
    
    BindServiceConnection(AppStoreConnector c, BindState s) {
		super();
		
        this.connector = c;
        this.state = s;
        this.handled = false;
	}

    @Override
    public final void onServiceConnected(ComponentName className,
            IBinder service) {
        // Checked before bound is set, so once the timeout has fired a late binder is dropped and
        // bound stays false.
        if (state.timedOut) {
            LogUtil2.debug("LoginModule.", "Plugin.AccountSvcConnector.BindAppStoreService",
                    "bind appstore service timeout!");
            return;
        }

        // Set even on repeat connects, so a pending timeout sees the bind as done.
        state.bound = true;

        LogUtil2.debug("LoginModule.", "Plugin.AccountSvcConnector.BindAppStoreService",
                "bind appstore service finished!");

        if (!handled) {
            LogUtil2.debug("LoginModule.", "Plugin.AccountSvcConnector.BindAppStoreService",
                    "Bind cost=" + (System.currentTimeMillis() - connector.bindStartTime));
            LogUtil2.debug("LoginModule.", "Plugin.AccountSvcConnector.BindAppStoreService",
                    "calling uid: " + Binder.getCallingUid());
            LogUtil2.debug("LoginModule.", "Plugin.AccountSvcConnector.BindAppStoreService",
                    "calling pid: " + Binder.getCallingPid());
            LogUtil2.debug("LoginModule.", "Plugin.AccountSvcConnector.BindAppStoreService", "onServiceConnected");
            if (connector.outer.listener != null) {
                connector.outer.listener.onConnected(className, service);
            }
            handled = true;
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // Forwarded on every disconnect, regardless of handled or the timeout state.
        if (connector.outer.listener != null) {
            connector.outer.listener.onDisconnected();
        }

        LogUtil2.debug("LoginModule.", "Plugin.AccountSvcConnector.BindAppStoreService", "onServiceDisconnected");
    }
}
