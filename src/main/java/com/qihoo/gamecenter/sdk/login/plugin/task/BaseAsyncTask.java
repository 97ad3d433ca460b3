/*
 * Base for the login tasks. doInBackground calls runTask on a worker thread, and onPostExecute
 * passes the returned string to deliverResult on the main thread. deliverResult then notifies the
 * ResultListener that execute3 set.
 */
package com.qihoo.gamecenter.sdk.login.plugin.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

public class BaseAsyncTask extends AsyncTask {
    protected Context context;
    protected Intent intent;
    protected ResultListener resultCallback;

    public BaseAsyncTask(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    /**
     * Subclasses override this; the default result is null, so the listener would receive null.
     */
    protected String runTask(String... params) {
        return null;
    }

    /**
     * A null listener keeps any listener already set. Like any AsyncTask, an instance can be
     * executed only once.
     */
    public final void execute3(ResultListener resultListener, String... params) {
        if (resultListener != null) {
            resultCallback = resultListener;
        }
        execute(params);
    }

    /**
     * Subclasses override this to add steps after the listener has been notified, as LoginByQTTask
     * does.
     */
    protected void deliverResult(String result) {
        super.onPostExecute(result);
        if (resultCallback != null) {
            resultCallback.onResult(result, context);
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return runTask((String[])params);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((String)result);
    }

}
