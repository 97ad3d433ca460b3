/*
 * Network callback for one config request: it parses the response into config entries and hands
 * them to a ConfigCallback unless it has been marked cancelled. FloatWindowManager stores the
 * RequestTask returned by the request in task, so isRunning can tell whether a response is still
 * pending.
 */
package com.qihoo.gamecenter.sdk.suspend.config2;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.suspend.util.Logger;
import com.qihoo.gamecenter.sdk.suspend.net.Callback;
import com.qihoo.gamecenter.sdk.suspend.net.RequestTask;
import com.qihoo.gamecenter.sdk.suspend.net.Response;

import java.util.ArrayList;

public final class FloatConfigTask extends Callback {
    /**
     * Set when a newer request replaces this one, so a late response is dropped and the callback
     * never runs.
     */
    public boolean cancelled = false;
    public Context context;
    public RequestTask task;
    public String packageName;
    private ConfigCallback callback;

    public FloatConfigTask(Context context, ConfigCallback configCallback) {
        this.context = context;
        this.callback = configCallback;
    }

    @Override
    protected final void onResult(Response response) {
        Logger.logDebug("CurrgameFloatConfigInterfaceTask", "onFinish -- " + response.data);
        Logger.logDebug("CurrgameFloatConfigInterfaceTask", "content -- " + response.rawJson);

        //如果没有取消,就返回所有的FloatConfigEntity
        if (!cancelled) {
            String result = response.rawJson;
            // An empty body yields a null list; the error code passed on comes from the response,
            // not from the parsed errno.
            ArrayList floatItems = TextUtils.isEmpty(result) ? null : FloatConfigEntity.parse(result);
            int errNo = response.errorCode;
            String errMsg = response.errorMessage;
            if (null != callback) {
                callback.onConfigLoaded(errNo, floatItems);
            }
        }
    }

    public final boolean isRunning() {
        // True while the request is pending or running; false before a request is attached.
        return task != null && AsyncTask.Status.FINISHED != task.getStatus();
    }
}
