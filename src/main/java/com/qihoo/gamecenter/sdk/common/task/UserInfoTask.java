/*
 * Fetches user info by building a passport URL for CommonAccount.getUserInfo with the app key and
 * downloading it. Any parameters given to start are ignored, and a null URL gives a null result.
 */
package com.qihoo.gamecenter.sdk.common.task;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.passport.PassportUrl;
import com.qihoo.gamecenter.sdk.common.util.AppInfo;

import java.util.HashMap;

public final class UserInfoTask extends BaseTask {

    public UserInfoTask(Context context) {
        super(context, null);
    }

    @Override
    protected final String request(String... params) {
        HashMap map = new HashMap();
        map.put("method", "CommonAccount.getUserInfo");
        String url = PassportUrl.buildPassportUrl(map,
                AppInfo.getAppKey(context));
        return url != null ? httpClient.download(url) : null;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return request((String[]) params);
    }

}
