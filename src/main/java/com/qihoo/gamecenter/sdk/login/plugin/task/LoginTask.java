/*
 * Routes a login request. The autologin_noui extra selects a silent auto-login task; otherwise the
 * intent is tagged with function code 257 and opened as an SDK activity. The callback is passed
 * along either way.
 */
package com.qihoo.gamecenter.sdk.login.plugin.task;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.login.plugin.h.LoginUtils;

public final class LoginTask
    implements
        com.qihoo.gamecenter.sdk.common.ActionDispatcher.Executable
{

    public LoginTask()
    {
    }

    @Override
    public final void execute(Context context, Intent intent, IDispatcherCallback callback)
    {
        LogUtil2.debug("LoginModule.", "Plugin.LoginTask", "run Entry!");
        // A missing extra defaults to false, so the login screen is shown.
        boolean autoLoginNoUi = intent.getBooleanExtra("autologin_noui", false);
        if(autoLoginNoUi)
        {
            (new AutoLoginSilentTask(context)).execute(context, intent, callback);
        } else
        {
            intent.putExtra("function_code", 257);
            LoginUtils.invokeSdkActivity(context, intent, callback);
        }
    }
}
