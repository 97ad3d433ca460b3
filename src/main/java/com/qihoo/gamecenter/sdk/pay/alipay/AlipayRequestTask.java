package com.qihoo.gamecenter.sdk.pay.alipay;

import android.content.Context;
import android.os.AsyncTask;

import com.qihoo.gamecenter.sdk.common.task.CancelableCallback;

public final class AlipayRequestTask extends AsyncTask<String, Void, String> {
    private CancelableCallback callback;
    private AlipaySecurePayHelper orderRequester;
    private Context context;

    public AlipayRequestTask(Context paramContext,
                             CancelableCallback paramCancelableCallback,
                             AlipaySecurePayHelper paramAlipaySecurePayHelper) {
        this.context = paramContext;
        this.callback = paramCancelableCallback;
        this.orderRequester = paramAlipaySecurePayHelper;
    }

    @Override
    protected final String doInBackground(String[] paramArrayOfString) {
        return this.orderRequester.transformData(paramArrayOfString[0]);
    }

    @Override
    protected final void onPostExecute(String paramString) {
        this.callback.handleResult(paramString, this.context);
    }
}
