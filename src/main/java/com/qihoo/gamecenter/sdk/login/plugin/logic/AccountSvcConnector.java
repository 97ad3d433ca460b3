/*
 * Obtains an account-service connection for a ConnectionListener by trying three steps in order: a
 * game-box step, a binding to an app-store account service, and a fallback. connect stops at the
 * first step whose canConnect and tryConnect both return true, and the fallback always does, so
 * the search always ends. A successful app-store bind is finished later by BindServiceConnection
 * or BindTimeoutRunnable. These two share a BindState so that only one outcome reaches the
 * listener. disconnect unbinds the connection made by the app-store step, if one was created.
 */
package com.qihoo.gamecenter.sdk.login.plugin.logic;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;

import com.qihoo.gamecenter.sdk.common.account.AccountUtils;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.login.plugin.h.PluginPrefs;

import java.util.LinkedList;
import java.util.List;

/**
 * 帐号服务连接器
 * <p>按顺序尝试绑定游戏盒、手机助手的帐号服务，都不可用时以空连接回调。</p>
 */
public final class AccountSvcConnector {
    private Context context;
    private ServiceConnection serviceConnection;
    /**
     * Static cache where -2 means not yet read, so the version is looked up once per process and
     * reused by every connector; -1 is treated as unavailable.
     */
    public static int appStoreVersion = -2;
    /**
     * Set by connect and read by the steps and the bind callbacks. It may be null, and every
     * caller checks for that.
     */
    ConnectionListener listener;
    
    /**
     * 根据上下文构造帐号服务连接器
     * @param context 上下文
     */
    public AccountSvcConnector(Context context) {
		super();

    	this.context = context;
    }
    
	public final void disconnect() {
        LogUtil2.debug("LoginModule.", "Plugin.AccountSvcConnector", "doDisConnect Entry!");
        // serviceConnection stays null until the app-store step runs, so without that step there
        // is nothing to unbind.
        if (serviceConnection != null) {
            context.unbindService(serviceConnection);
        }
    }
    
    public final void connect(ConnectionListener l) {
        LogUtil2.debug("LoginModule.", "Plugin.AccountSvcConnector", "doConnect Entry!");
        this.listener = l;
       
        // 按顺序尝试连接（绑定）：
        {
        	// A new list is built on each call. A step skipped by canConnect, or one whose
        	// tryConnect returns false, passes control to the next step.
        	List<ConnectStep> steps = new LinkedList<ConnectStep>();
        	steps.add(new GameBoxConnector());
        	steps.add(new AppStoreConnector());
        	steps.add(new FallbackConnector());
            for (ConnectStep step : steps) {
                if (!step.canConnect()) {
                    continue;
                }
                if (step.tryConnect()) {
                	break;
                }
            }
        }
    }

    private final class GameBoxConnector extends ConnectStep {
        
        @Override
        public boolean canConnect() {
            // 检测游戏盒
            return com.qihoo.gamecenter.sdk.login.plugin.login.view.GameBoxChecker.isSupported();
        }
        
        @Override
        public boolean tryConnect() {
            // handled is never set, so this always returns false and connect moves on to the
            // app-store step.
            boolean handled = false;
            LogUtil2.debug("LoginModule.", "Plugin.AccountSvcConnector.BindGameBoxService",
                    "syncGameBoxUserInfo Entry!");
            com.qihoo.gamecenter.sdk.login.plugin.login.view.GameBoxChecker.isSupported();
            
            LogUtil2.debug("LoginModule.", "Plugin.AccountSvcConnector.BindGameBoxService", "Gamebox version too small!");
            
            return handled;
        }
    }
    
    final class AppStoreConnector extends ConnectStep {
        final AccountSvcConnector outer = AccountSvcConnector.this;
        /**
         * Recorded just before binding so that BindServiceConnection can log how long the bind
         * took.
         */
        long bindStartTime = 0;
        
        private boolean canBindAppStoreService() {
            LogUtil2.debug("LoginModule.", "Plugin.AccountSvcConnector.BindAppStoreService",
                    "canBindAppStoreService Entry!");
            if (-2 == appStoreVersion) {
                appStoreVersion = AccountUtils.getAppStoreVersionCode(context);
            }
            
            LogUtil2.debug("LoginModule.", "Plugin.AccountSvcConnector.BindAppStoreService", 
                    "AppStore Service Ver: " + appStoreVersion);
            // Example: a stored minimum of 0 or less becomes 30, so a cached version of 25 fails
            // the check while 31 passes.
            int appStoreMinVer = PluginPrefs.readInt(context, "appstore_service_min_ver");
            if (appStoreMinVer <= 0) {
                appStoreMinVer = 30;
            }
            LogUtil2.debug("LoginModule.", "Plugin.AccountSvcConnector.BindAppStoreService",
                    "min AppStore ver: " + appStoreMinVer);
            if (-1 == appStoreVersion      // 功能不可用
                    || appStoreVersion < appStoreMinVer) {
                // 功能不可用
                return false;
            }
            
            return true;
        }
        
        @Override
        public final boolean canConnect() {
            return canBindAppStoreService();
        }
        
        @Override
        public final boolean tryConnect() {
            boolean handled = false;
            // Rechecked here because tryConnect can be called without canConnect.
            if (canBindAppStoreService()) {
                // Target package, service class, and the expected signing value handed to
                // verifyServiceSignature.
                String[] c = {"com.qihoo.appstore", "com.qihoo.accountcenter.service.AccountService",
                        "63B1A5BBD1D766E79B878389DCC8355A"};
                String appstore_pkg = c[0];
                String service_cls = c[1];
                String apk_sign = c[2];
                bindStartTime = System.currentTimeMillis();
                
                BindState bindState = new BindState();
                 // Stored in the outer field so that disconnect can unbind it; the connection and
                 // the timeout share one BindState.
                 serviceConnection = new BindServiceConnection(this, bindState);
                Intent intent = new Intent("com.qihoo.accountcenter.action.START_ACCOUNT_SERVICE");
                intent.setComponent(new ComponentName(appstore_pkg, service_cls));
                // 检测手机助手签名是否合法，合法则绑定服务，不合法则放弃绑定。
            	if (AccountUtils.verifyServiceSignature(context, intent, appstore_pkg, apk_sign)) {
            		LogUtil2.debug("LoginModule.", "Plugin.AccountSvcConnector.BindAppStoreService", "账号服务签名合法，通过检查");
            		// Flag 1 is Context.BIND_AUTO_CREATE. A true return only means the bind was
            		// started; the listener hears later, from the connection or from the timeout
            		// two seconds on.
            		if (context.bindService(intent, serviceConnection, 1)) {
                        // new Handler() uses the Looper of the thread running connect, so that
                        // thread needs one.
                        new Handler().postDelayed(new BindTimeoutRunnable(this, bindState), 2000L);
                        handled = true;
                    } else {
                    	LogUtil2.debug("LoginModule.", "Plugin.AccountSvcConnector.BindAppStoreService", "绑定账号服务失败");
                    }
            	} else {
            		LogUtil2.debug("LoginModule.", "Plugin.AccountSvcConnector.BindAppStoreService", "账号服务签名不合法，放弃绑定");
            		serviceConnection = null;
            	}
            }
            
            // A false return, from a bad signature or a failed bind, lets the fallback report a
            // null connection at once.
            if (handled) {
                LogUtil2.debug("LoginModule.", "Plugin.AccountSvcConnector.BindAppStoreService", "绑定手机助手账号服务成功，等待手机助手账号服务回调");
                handled = true;
            }
            return handled;
        }
        
        /**
         * timedOut is set by BindTimeoutRunnable when no connection has arrived, and bound is set
         * by BindServiceConnection on connect. Each checks the other's flag, so only one of them
         * notifies the listener.
         */
        final class BindState {
            public boolean timedOut;
            public boolean bound;
            
            public BindState() {
                super();
                
                this.timedOut = false;
                this.bound = false;
            }
        }
    }    
    
    private final class FallbackConnector extends ConnectStep {
        
        /**
         * Always eligible, and tryConnect always returns true, so as the last step it ends the
         * search.
         */
        @Override
        public final boolean canConnect() {
            return true;
        }
        
        @Override
        public final boolean tryConnect() {
            LogUtil2.debug("LoginModule.", "Plugin.AccountSvcConnector", "无法绑定任何服务，只能使用SDK登录注册。");
            if (listener != null) {
                listener.onConnected(null, null);
            }
            return true;
        }
    }
    
    public interface ConnectionListener {
    	/**
    	 * Null className and service mean that no account service was obtained.
    	 */
    	void onConnected(ComponentName className, IBinder service);
    	void onDisconnected();
    }

    /**
     * canConnect filters a step out before any work is done, and tryConnect returning true ends
     * connect's search.
     */
    private abstract class ConnectStep {
        public abstract boolean canConnect();
        public abstract boolean tryConnect();
    }
}
