/*
 * Runs two seconds after a successful bindService call. If the service has not connected yet, it
 * marks the shared BindState as timed out and gives the listener a null connection. If bound is
 * already set, it only logs. Setting timedOut makes BindServiceConnection ignore any later
 * arrival.
 */
package com.qihoo.gamecenter.sdk.login.plugin.logic;

import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.login.plugin.logic.AccountSvcConnector.AppStoreConnector;
import com.qihoo.gamecenter.sdk.login.plugin.logic.AccountSvcConnector.AppStoreConnector.BindState;

final class BindTimeoutRunnable implements Runnable {
    final BindState state;
	final AppStoreConnector connector;
    
    BindTimeoutRunnable(AppStoreConnector c, BindState s) {
		super();
		
        this.connector = c;
        this.state = s;
	}

    @Override
    public final void run() {
        LogUtil2.debug("LoginModule.", "Plugin.AccountSvcConnector.BindAppStoreService", "timeout check entry!");
        if (state.bound) {
            LogUtil2.debug("LoginModule.", "Plugin.AccountSvcConnector.BindAppStoreService", "appstore service bind fine!");
        } else {
            LogUtil2.debug("LoginModule.", "Plugin.AccountSvcConnector.BindAppStoreService", "appstore service bind timeout!");
            state.timedOut = true;

            if (connector.outer.listener != null) {
                connector.outer.listener.onConnected(null, null);
            }
        }
    }
}
