/*
 * Routes login requests to task objects. Each entry point first requires a ResultListener, which
 * it hands to the task it starts. dispatchTermination picks the social or URL-authorization task
 * from the static TextSizes.socialEnabled flag. startTaskWithCallback runs the service-based
 * login, and goLogin switches on LoginConfig's method. The methods are static synchronized, so
 * creating and starting tasks is serialized on the class; whether the tasks then run
 * asynchronously depends on the tasks themselves.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login;

import android.content.Context;
import android.content.Intent;

import com.qihoo.appstore.service.LoginCallback;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.login.plugin.h.TextSizes;
import com.qihoo.gamecenter.sdk.login.plugin.task.AuthorizeUrlTask;
import com.qihoo.gamecenter.sdk.login.plugin.task.LoginByQTTask;
import com.qihoo.gamecenter.sdk.login.plugin.task.LoginByServiceTask;
import com.qihoo.gamecenter.sdk.login.plugin.task.LoginCookieTask;
import com.qihoo.gamecenter.sdk.login.plugin.task.ResultListener;
import com.qihoo.gamecenter.sdk.login.plugin.task.SocialUserLoginTask;

public final class LoginDispatcher {

    public static synchronized void dispatchTermination(Context context, Intent intent, ResultListener termination) {
        // Given the declared parameter type, the instanceof test fails only for null, so null is
        // the one case that throws; the message says, in Chinese, that the parameter must not be
        // empty.
        if ((termination == null) || (!(termination instanceof ResultListener))) {
            throw new IllegalArgumentException("TaskTermination 参数不能为空");
        }
        (TextSizes.socialEnabled ? new SocialUserLoginTask(context, intent)
                : new AuthorizeUrlTask(context, intent)).execute3(termination);
    }

    public static synchronized void startTaskWithCallback(Context context, Intent intent,
                                                          LoginConfig config, LoginCallback cb, ResultListener termination) {
        if ((termination == null) || (!(termination instanceof ResultListener))) {
            throw new IllegalArgumentException("TaskTermination 参数不能为空");
        }
        new LoginByServiceTask(context, intent, config, cb).start(termination);
    }

    public static synchronized void goLogin(Context context, Intent intent, LoginConfig config, ResultListener termination) {
        if ((termination == null) || (!(termination instanceof ResultListener))) {
            throw new IllegalArgumentException("TaskTermination 参数不能为空");
        }
        int method = config.getMethod();
        LogUtil2.debug("LoginModule.", "GoLogin", "login method" + method);
        // Example: method 3 runs LoginCookieTask, and method 4 passes only the package name to
        // LoginByQTTask. Method 0, the LoginConfig default, only logs, and the listener is never
        // handed to any task.
        switch (method) {
            case 2:
            case 3:
                new LoginCookieTask(context, intent, config).execute3(termination);
                break;
            case 4:
                new LoginByQTTask(context, intent, config.getPackageName()).execute3(termination);
                break;
            default:
                LogUtil2.debug("LoginModule.", "GoLogin", "login type can not process!!");
                break;
        }
    }
}
