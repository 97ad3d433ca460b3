/*
 * Background thread that asks the agent's account service for stored accounts and hands the result
 * to a StringArrayCallback on this thread. The service call fills a two-slot array, and on a zero
 * return the second slot is parsed as JSON and its account field is split into names. Every path
 * that does not deliver a list ends with onResult(null).
 */
package com.qihoo.gamecenter.sdk.login.plugin.logic;

import org.json.JSONException;
import org.json.JSONObject;

import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.login.plugin.h.AppIdResolver;
import com.qihoo.gamecenter.sdk.login.plugin.h.ErrorReporter;

/**
 * 用户线程：从远程账号服务获取已登录的用户帐号列表
 */
final class UserListFetcher extends Thread {
	final RemoteService outer;
    final StringArrayCallback callback;

	UserListFetcher(RemoteService a, StringArrayCallback c) {
		outer = a;
        this.callback = c;
	}
	
    @Override
    public final void run() {
    	boolean handled = false;
    	
    	if (outer.loginService != null) {
    		// 调用账号服务获取登录帐号列表
    		String pkgName = outer.context.getPackageName();
    		String appKey = AppIdResolver.resolveAppKey(outer.context, outer.intent);
    		String[] result = new String[2];
    		try {
		        	// Any nonzero return skips parsing and falls through to the null callback.
		        	int errno = outer.loginService.a(pkgName, appKey, 10, result);
		        	LogUtil2.debug("LoginModule.", "AccountAgent", "AccountService.getUserList errno=" + errno);
		            if (errno == 0) {
		            	LogUtil2.debug("LoginModule.", "AccountAgent", "result[0]=" + (result[0] == null ? "null" : result[0]));
		            	LogUtil2.debug("LoginModule.", "AccountAgent", "result[1]=" + (result[1] == null ? "null" : result[1]));
		            	
		            	String[] userList;
		            	String js = result[1];
		            	try {
		            		JSONObject jso = new JSONObject(js);
		                    String accountStr = jso.getString("account");
		                    // Example: {"account":"a;b"} gives ["a", "b"]. An empty account string
		                    // gives one empty element, not an empty array.
		                    userList = accountStr.split(";");
		                    this.callback.onResult(userList);
		                    handled = true;
		            	} catch (JSONException e) {
		    		        ErrorReporter.errorWithThrowable("USER_LIST", "get remote user list js error!", e);
		            	}
		            }
			} catch (Exception e) {
		        ErrorReporter.errorWithThrowable("USER_LIST", "get remote user list error!", e);
			}
    	}

		// Reached with handled false when the service is missing, the call throws or returns
		// nonzero, or the JSON is malformed or lacks account.
		if (!handled) {
    		this.callback.onResult(null);
		}
    }
}
