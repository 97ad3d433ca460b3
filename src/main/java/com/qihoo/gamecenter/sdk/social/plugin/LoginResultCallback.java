/*
 * Wraps a caller's callback. For function codes 257 and 258 with a Context source, the login
 * result string first goes through SocialInitializer.initFromLoginResult and the rewritten string
 * is forwarded. Any other code or source forwards the data unchanged.
 */
package com.qihoo.gamecenter.sdk.social.plugin;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

public final class LoginResultCallback implements IDispatcherCallback
{
    private Object source = null;
    private Intent intent = null;
    private int functionCode = -1;
    private IDispatcherCallback callback = null;

    public LoginResultCallback(Object source, Intent intent, int functionCode,
            IDispatcherCallback callback)
    {
        this.source = source;
        this.intent = intent;
        this.functionCode = functionCode;
        this.callback = callback;
    }

    @Override
    public final void onFinished(String data)
    {
        if ((257 == functionCode
                || 258 == functionCode) && source instanceof Context)
        {
            Context context = (Context) source;
            data = SocialInitializer.initFromLoginResult(context, data);
        }
        // With a null inner callback the initialization above still runs; only the delivery is
        // skipped.
        if (callback != null)
        {
            callback.onFinished(data);
        }
    }
}
