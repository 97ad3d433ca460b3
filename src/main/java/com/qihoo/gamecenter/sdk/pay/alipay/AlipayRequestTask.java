/*
 * Runs the order request off the main thread. doInBackground passes the first URL through the
 * helper's transformData. onPostExecute, on the main thread, hands the resulting string and the
 * context to the callback.
 */
package com.qihoo.gamecenter.sdk.pay.alipay;

import android.content.Context;
import android.os.AsyncTask;

import com.qihoo.gamecenter.sdk.common.task.CancelableCallback;

public final class AlipayRequestTask extends AsyncTask<String, Void, String> {
    private CancelableCallback callback;
    private AlipaySecurePayHelper orderRequester;
    private Context context;

    public AlipayRequestTask(Context context,
                             CancelableCallback callback,
                             AlipaySecurePayHelper orderRequester) {
        this.context = context;
        this.callback = callback;
        this.orderRequester = orderRequester;
    }

    @Override
    protected final String doInBackground(String[] urls) {
        // Only urls[0] is read, so execute must be given at least one argument.
        return this.orderRequester.transformData(urls[0]);
    }

    @Override
    protected final void onPostExecute(String result) {
        this.callback.handleResult(result, this.context);
    }
}
