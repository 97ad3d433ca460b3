package com.qihoo.gamecenter.sdk.login.plugin.accountBind.util;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.passport.PassportUrl;
import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.login.plugin.h.ErrorReporter;

import java.util.HashMap;

public final class AccountBindUtils {
    public static String buildAccountBindUrl(Context paramContext, String accountname,
                                             String statue, String qid) {
        ErrorReporter.debug("BindUtils", "account = " + accountname);
        ErrorReporter.debug("BindUtils", "smscode = ***");
        ErrorReporter.debug("BindUtils", "qid = " + qid);

        HashMap params = new HashMap();
        params.put("account", accountname);
        params.put("type", "2");
        params.put("smscode", statue);
        params.put("qid", qid);
        params.put("method", "CommonAccount.accountBind");
        String bindUrl = PassportUrl.buildPassportUrl(params, AppInfo
                .getAppKey(paramContext));


        return bindUrl;
    }
}
