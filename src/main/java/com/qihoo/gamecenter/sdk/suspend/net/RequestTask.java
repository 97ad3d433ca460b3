/*
 * Runs one HTTP request on AsyncTask's worker thread and hands the outcome to a Callback on the
 * main thread. One Map argument means GET, two or more mean POST via HttpUtils.
 */
package com.qihoo.gamecenter.sdk.suspend.net;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.Map;

/**
 * 这是一个通用的异步执行服务器请求工具类，可以根据指定的地址，请求方式，以及参数来请求指定服务器地址，并
 * 以异步调用的方式将结果返回给调用方
 */
public final class RequestTask extends AsyncTask {
	private String url;
	private Callback callback;
	private Context context;
	public RequestTask(Context context,String url, Callback callback) {
		this.url = url;
		this.callback = callback;
		this.context = context;
	}

	@Override
	protected final Object doInBackground(Object... arg0) {
		// The cast needs the runtime array to be a Map[], so callers pass a Map[] to execute
		// rather than bare maps.
		Map[] params = (Map[]) arg0;
		if (!TextUtils.isEmpty(url)) {
			if ((params==null?0:params.length) == 1) {
				if (callback != null) {
					// 参数保持不变
					params[0] = params[0];
				}
				return HttpUtils.httpGet(context,url,params[0]);
			}else {
				if (callback!=null && params != null && params.length >= 2) {
					// 参数保持不变
					params[0] = params[0];
					params[1] = params[1];
				}
				// Only the first two maps are sent; an empty url or no maps at all yields null.
				if (params != null && params.length >= 2) {
					return HttpUtils.httpPost(context,url,params[0],params[1]);
				}
			}
		}
		return null;
	}

	@Override
	protected final void onPostExecute(Object value) {
		// HttpUtils results must be a Response or null for this cast; a null callback drops the
		// result.
		Response response = (Response) value;
		if (callback != null) {
			callback.onResult(response);
		}
	}

	@Override
	protected final void onPreExecute() {
	}
}
