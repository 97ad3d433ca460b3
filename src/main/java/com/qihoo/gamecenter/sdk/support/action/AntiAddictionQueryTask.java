/*
 * Asks the gamecenter check_authentication endpoint about a user for anti-addiction purposes. The
 * access token and user id come from the intent. If either is empty, a toast and a log line say
 * which one is missing, and the callback receives null. Otherwise an AsyncTask downloads the
 * response off the main thread and passes the raw string, or null, to the callback on the main
 * thread.
 */
package com.qihoo.gamecenter.sdk.support.action;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.ActionDispatcher;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.http.HttpAgentImpl;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;

public final class AntiAddictionQueryTask implements ActionDispatcher.Executable {
	
	/**
	 * This constructor context is used for the HTTP agent, while toasts use the context passed to
	 * execute.
	 */
	Context context;
	
	public AntiAddictionQueryTask(Context context) {
		this.context = context;
	}

    @Override
    public final void execute(final Context context, Intent intent, final IDispatcherCallback callback) {
        final String accessToken = intent.getStringExtra("access_token");
        if (TextUtils.isEmpty(accessToken)) {
            ToastUtil.showToast(context, "防沉迷参数ACCESS_TOKEN为空，无法调用防沉迷", Toast.LENGTH_LONG);
            LogUtil2.debug("SupportModule.", "AntiAddictionQueryTask", "防沉迷参数ACCESS_TOKEN为空，无法调用防沉迷");
            // The callback may be null; each path checks it before calling onFinished.
            if (callback != null) {
                callback.onFinished(null);
            }
        } else {
            final String userId = intent.getStringExtra("qihoo_user_id");
            if (TextUtils.isEmpty(userId)) {
                ToastUtil.showToast(context, "防沉迷参数QIHOO_USER_ID为空，无法调用防沉迷", Toast.LENGTH_LONG);
                LogUtil2.debug("SupportModule.", "AntiAddictionQueryTask", "防沉迷参数QIHOO_USER_ID为空，无法调用防沉迷");
                if (callback != null) {
                    callback.onFinished(null);
                }
            } else {
                LogUtil2.debug("SupportModule.", "AntiAddictionQueryTask", "begin anti-addiction query... ");
                new AsyncTask() {

                    @Override
                    protected final Object doInBackground(Object[] params) {
                        // For example, user id 123 and token abc give a query of
                        // "?qids=123&access_token=abc".
                        String qidsInfo = "qids=" + userId;
                        String tokenInfo = "&access_token=" + accessToken;
                        
                        String url = "https://gamecenter.example/user/check_authentication.json?" + qidsInfo + tokenInfo;
                        return HttpAgentImpl.getInstance(AntiAddictionQueryTask.this.context).download(url);
                    }

                    @Override
                    protected final void onPostExecute(Object resultObj) {
                        // The cast requires download to return a String or null; a null result is
                        // passed on as null.
                        String result = (String) resultObj;
                        LogUtil2.debug("SupportModule.", "AntiAddictionQueryTask", "anti-addiction query result is ", result);
                        if (callback != null) {
                            if (result == null) {
                                callback.onFinished(null);
                            } else {
                                callback.onFinished(result.toString());
                            }
                        }
                    }
                
                }.execute(new Void[0]);
            }
        }
        
    }
}
