/*
 * Runs doRequest on an AsyncTask worker thread and hands its string result, with the stored
 * context, to a ResultListener on the main thread. doRequest returns null unless a subclass
 * overrides it.
 */
package com.qihoo.gamecenter.sdk.login.plugin.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

public class AsyncRequestTask extends AsyncTask {
	protected ResultListener callback;
	protected Context context;
	protected Intent intent;

	public AsyncRequestTask(Context context, Intent intent) {
		this.context = context;
		this.intent = intent;
	}

	protected String doRequest() {
		return null;
	}

	public final void start(ResultListener callback, String... params) {
		// A null callback keeps any listener set earlier rather than clearing it.
		if (callback != null) {
			this.callback = callback;
		}
		execute(params);
	}

	@Override
	protected Object doInBackground(Object... paramsAry) {
		return doRequest();
	}

	@Override
	protected void onPostExecute(Object obj) {
		String result = (String) obj;
		super.onPostExecute(result);
		if (this.callback != null)
			this.callback.onResult(result, context);
	}
}
