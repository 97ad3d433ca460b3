/*
 * handleResult forwards straight to onResult, which does nothing, so a subclass may override
 * either hook.
 */
package com.qihoo.gamecenter.sdk.common.task;

import android.content.Context;

/**
 * BaseTask 的结果回调: 默认把结果交给 onResult
 */
public abstract class ResultCallback {

	public void handleResult(String result, Context context) {
		onResult(result, context);
	}

	public void onResult(String result, Context context) {
	}
}
