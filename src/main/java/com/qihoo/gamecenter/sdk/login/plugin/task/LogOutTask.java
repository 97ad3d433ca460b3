/*
 * Logs the user out on a background thread by clearing the account session and the stored current
 * user, then starting the float service. It reports a JSON status string to the dispatcher
 * callback on the main thread.
 */
package com.qihoo.gamecenter.sdk.login.plugin.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.login.plugin.h.LoginUtils;
import com.qihoo.gamecenter.sdk.login.plugin.h.PluginPrefs;
import com.qihoo.gamecenter.sdk.login.plugin.h.AccountSession;

public final class LogOutTask
    implements
        com.qihoo.gamecenter.sdk.common.ActionDispatcher.Executable
{

    public LogOutTask(Context context)
    {
        this.context = context;
    }

    /**
     * Uses the context given to the constructor, not the one passed here.
     */
    @Override
    public final void execute(Context context, Intent intent, final IDispatcherCallback callback)
    {
        LogUtil2.debug("LoginModule.", "Plugin.LogOutTask", "begin LogOutTask... ");
        (new AsyncTask<Void, Void, String>() {

            @Override
            protected final String doInBackground(Void params[])
            {
                AccountSession.clearSession();
                PluginPrefs.clearCurrentUser(LogOutTask.this.context);
                LoginUtils.startFloatService(LogOutTask.this.context);
                // Always returns this fixed success JSON.
                return "{\"erron\":0, \"errmsg\":\"logout ok\"}";
            }

            @Override
            protected final void onPostExecute(String s)
            {
                LogUtil2.debug("LoginModule.", "Plugin.LogOutTask", (new StringBuilder("LogoutTask result is ")).append(s).toString());
                // A null callback drops the result; a null string would be reported as the failure
                // JSON.
                if(callback != null)
                {
                    if(s == null)
                    {
                        callback.onFinished("{\"erron\":1, \"errmsg\":\"logout failed\"}");
                        return;
                    }
                    callback.onFinished(s);
                }
            }
        }
).execute(new Void[0]);
    }

    /**
     * Set once by the constructor and read from the worker thread.
     */
    Context context;


}
