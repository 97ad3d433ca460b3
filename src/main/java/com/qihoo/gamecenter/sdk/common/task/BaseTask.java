/*
 * Runs a string request on a background thread and hands its text result to a ResultCallback on
 * the main thread. start stores the callback and executes the task, doInBackground passes the
 * parameters to request, and onPostExecute passes what request returned to deliverResult.
 * Subclasses override request; the base version returns null.
 */
package com.qihoo.gamecenter.sdk.common.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.qihoo.gamecenter.sdk.common.http.HttpAgentImpl;
import com.qihoo.gamecenter.sdk.common.http.HttpApi;

public class BaseTask extends AsyncTask {

    protected Context context;
    protected Intent intent;
    protected ResultCallback callback;
    protected HttpApi httpClient;

    public BaseTask(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
        httpClient = HttpAgentImpl.getInstance(this.context);
    }

    /**
     * Returns "" rather than null when args is null or empty or the index is out of range; for
     * example, index 2 on a two-element array gives "".
     */
    protected static String getArg(String[] args, int index) {
        String arg = "";
        if (args != null && args.length > 0 && args.length > index
                && index >= 0) {
            arg = args[index];
        }
        return arg;
    }

    protected String resultText = null;

    protected String request(String... params) {
        return null;
    }

    /**
     * The callback is set before execute, so it is in place when onPostExecute runs; an AsyncTask
     * executes only once, so a second start on the same instance throws.
     */
    public final void start(ResultCallback callback, String... params) {
        this.callback = callback;
        this.execute(params);
    }

    public void deliverResult(String resultText) {
        if (this.callback != null) {
            callback.handleResult(resultText, context);
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return request((String[]) params);
    }

    @Override
    protected void onPostExecute(Object resultText) {
        deliverResult((String) resultText);
    }

}
