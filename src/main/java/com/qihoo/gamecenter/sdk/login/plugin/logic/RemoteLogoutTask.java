/*
 * Background thread that asks the agent's account service to sign out one account and reports the
 * outcome through a BoolStringCallback, always echoing the account name. A zero return from the
 * service call yields onResult(true, account). A missing service, a nonzero return or any
 * exception yields onResult(false, account).
 */
package com.qihoo.gamecenter.sdk.login.plugin.logic;

import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.login.plugin.h.AppIdResolver;
import com.qihoo.gamecenter.sdk.login.plugin.h.ErrorReporter;

/**
 * 将指定的帐户从远程账号服务中登出
 */
final class RemoteLogoutTask extends Thread {
	final RemoteService outer;
    final String account;
    final BoolStringCallback callback;
    
    RemoteLogoutTask(RemoteService a, String acct, BoolStringCallback c) {
    	outer = a;
        account = acct;
        this.callback = c;
    }
    
    @Override
    public final void run() {
        boolean handled = false;
        
        if (outer.loginService != null) {
        	// 调用账号服务退出登录帐号
        	String pkgName = outer.context.getPackageName();
        	String appKey = AppIdResolver.resolveAppKey(outer.context, outer.intent);
        	String[] result = new String[2];
        	try {
	        	// Only the zero check decides the outcome; the result array is logged but not
	        	// passed on.
	        	int errno = outer.loginService.a(pkgName, account, appKey, result);
	        	LogUtil2.debug("LoginModule.", "AccountAgent", "AccountService.logout errno=" + errno);
        		if (errno == 0) {
        			LogUtil2.debug("LoginModule.", "AccountAgent", "result[0]=" + (result[0] == null ? "null" : result[0]));
        			LogUtil2.debug("LoginModule.", "AccountAgent", "result[1]=" + (result[1] == null ? "null" : result[1]));
        			
	                callback.onResult(true, account);
	                handled = true;
	            }
        	} catch (Exception e) {
        		ErrorReporter.errorWithThrowable("AccountAgent", "remove remote user error!", e);
        	}
        }
        
        if (!handled) {
        	callback.onResult(false, account);
        }
    }
}
