/*
 * Builds a passport URL for the UserIntf.getCaptcha method in the constructor and fetches it with
 * an HTTP GET on the worker thread. The response body is the result that BaseAsyncTask delivers to
 * the listener.
 */
package com.qihoo.gamecenter.sdk.login.plugin.task;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.http.HttpAgentImpl;
import com.qihoo.gamecenter.sdk.common.passport.PassportUrl;
import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;

import java.util.HashMap;

public final class VerifyCodeTask extends BaseAsyncTask {

    private String captchaUrl = null;

    public VerifyCodeTask(Context context, Intent intent) {
        super(context, intent);
        HashMap map = new HashMap();
        map.put("method", "UserIntf.getCaptcha");
        captchaUrl = PassportUrl.buildPassportUrl(map, AppInfo.getAppKey(context));
        LogUtil2.debug("LoginModule.", "Plugin.GetVerifyTask", "url = " + captchaUrl);
    }

    @Override
    public final String runTask(String... params) {
        // An empty URL gives a null result and no request is sent; the listener then receives
        // null.
        return TextUtils.isEmpty(captchaUrl) ? null : HttpAgentImpl.getInstance(context).get(captchaUrl);
    }

    @Override
    public final Object doInBackground(Object[] params) {
        return runTask((String[])params);
    }

}
