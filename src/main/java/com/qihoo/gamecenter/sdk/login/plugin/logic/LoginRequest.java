/*
 * Base class for one login attempt: subclasses implement start and cleanup and report through the
 * protected helpers. notifyResult is the single exit point. It calls the JsonCallback unless the
 * callback is null or already completed, and then always calls cleanup. notifyFailure adds a
 * default errno first, and finishWithMinDelay may postpone delivery until three seconds after
 * startTime.
 */
package com.qihoo.gamecenter.sdk.login.plugin.logic;

import android.os.Handler;

import org.json.JSONException;
import org.json.JSONObject;

import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.login.plugin.login.LoginConfig;
import com.qihoo.gamecenter.sdk.login.plugin.h.ErrorReporter;

/**
 * 代表登录请求。
 */
public abstract class LoginRequest {
    protected JsonCallback callback;
    private long startTime;
    protected LoginConfig loginSession;
    /**
     * Bound to the Looper of the thread that constructs the request, so delayed results run on
     * that thread.
     */
    private Handler handler = new Handler();
	
	/**
	 * 开始登录流程。
	 */
	public abstract void start();

    public LoginRequest(long startTime, LoginConfig state, JsonCallback callback) {
        this.startTime = startTime;
        this.loginSession = state;
        this.callback = callback;
    }
	
    /**
     * Example: true gives inner_errno 4005 and false gives 4003. If a put throws, the partly
     * filled object is still returned.
     */
    protected static JSONObject failureResult(boolean bQTStep) {
    	int errno = 0;
    	String msg = null;

    	if (bQTStep) {
    		// get qid
    		errno = 4005;
    		msg = "login get qt failed!";
    	} else {
    		// get token
    		errno = 4003;
    		msg = "login get token failed!";
    	}
    	
		JSONObject ret = null;
        try {
        	ret = new JSONObject();
            ret.put("inner_errno", errno);
    		ret.put("inner_errmsg", msg);
        } catch (Exception e) {
    	}
		return ret;
    }
    /**
     * 在登录接口中调用结果
     * <p>
     * 从登录开始计时，不足3秒则延迟至3秒时再返回结果。示意图：<br>
     * 登录接口调用 ----> 做登录 ------------> 登录完成返回 ----> 接口回调<br>
     * |-------耗时T--------|--------等待(3-T)s----------|<br>
     * </p>
     * @param result
     */
	protected final void finishWithMinDelay(final JSONObject result) {
    	long delay;
    	long pastedTime;
        // A startTime of 0 or less disables the minimum delay.
        if (startTime <= 0) {
            notifyResult(result);
        } else {
            //设置登陆浮层最低显示时间为3s
            pastedTime = System.currentTimeMillis() - startTime;
            LogUtil2.debug("LoginModule.", "LoginReq", "pastedTime=" + pastedTime);
            delay = 3000L - pastedTime;
            // Example: a login started 1200 ms ago gives a delay of 1800 and a posted delivery,
            // while 3500 ms gives a delay of -500 and immediate delivery. A non-positive elapsed
            // time also delivers at once.
            if (pastedTime > 0 && delay > 0) {
            	handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						notifyResult(result);
					}
				}, delay);
                LogUtil2.debug("LoginModule.", "LoginReq", "lefttime=" + delay);
            } else {
                notifyResult(result);
            }
        }
    }

	/**
     * 在登录接口中调用出错结果
     * @param result
     */
	protected final void notifyFailure(JSONObject result) {
        // An existing errno is kept, and a null result is passed on unchanged.
        if (result != null && !result.has("errno")) {
            try {
            	result.put("errno", -1);
            } catch (JSONException e) {
                ErrorReporter.errorWithThrowable("LoginReq", "notifyLoginFail error!", e);
            }
        }

        notifyResult(result);
    }

	/**
     * 在登录接口中调用结果
     * @param result
     */
	protected final void notifyResult(JSONObject result) {
		// notifyResult never sets completed itself, so repeated calls reach the callback again
		// unless the callback sets the flag.
		if (this.callback != null && !this.callback.completed) {
			LogUtil2.debug("LoginModule.", "LoginReq",
					"notifyLogin=" + (result == null ? "null" : result.toString()));

			this.callback.onResult(result);
		}
		
		// Runs on every call, including when the callback was skipped.
		cleanup();
    }
	
	/**
	 * 发起请求完成后，释放资源等
	 */
	protected abstract void cleanup();
}
