/*
 * Builds the login URL from a LoginConfig, fetches it on the worker thread and passes the response
 * to LoginUtils.parseUserCenterResult along with the URL. The raw response then becomes the task's
 * result for the listener set through execute3.
 */
package com.qihoo.gamecenter.sdk.login.plugin.task;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.login.plugin.h.LoginUtils;
import com.qihoo.gamecenter.sdk.login.plugin.login.LoginConfig;
import com.qihoo.gamecenter.sdk.login.plugin.wrap.ServerAgentWrap;

public final class LoginCookieTask extends BaseAsyncTask {

    private LoginConfig loginItem;

    public LoginCookieTask(Context context, Intent intent, LoginConfig loginConfig) {
        super(context, intent);
        this.loginItem = loginConfig;
    }

    @Override
    protected final String runTask(String... params) {
        // Two LoginUtils classes are in play: the one in the logic package builds the URL, and the
        // imported one parses the reply, hence the fully qualified name here.
        String loginUrl = com.qihoo.gamecenter.sdk.login.plugin.logic.LoginUtils.buildLoginUrl(context, loginItem, intent);
        LogUtil2.debug("LoginModule.", "Plugin.GetLoginCookieTask", "url = " + loginUrl);
        String result = ServerAgentWrap.fetchByUrlWithFlag(context, loginUrl, 1);
        LogUtil2.debug("LoginModule.", "Plugin.GetLoginCookieTask", "res = " + result);
        // Whatever this returns is ignored; the listener always receives the unmodified response.
        LoginUtils.parseUserCenterResult("Plugin.GetLoginCookieTask", context, result, loginUrl);
        return result;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return runTask((String[]) params);
    }
}
