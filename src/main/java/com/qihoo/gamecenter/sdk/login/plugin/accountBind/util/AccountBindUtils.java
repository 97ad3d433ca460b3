/*
 * Builds the passport URL for the CommonAccount.accountBind call from account, SMS code, qid and a
 * fixed type "2". PassportUrl combines these parameters with the app's key.
 */
package com.qihoo.gamecenter.sdk.login.plugin.accountBind.util;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.passport.PassportUrl;
import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;

import java.util.HashMap;

public final class AccountBindUtils {
    public static String buildAccountBindUrl(Context context, String accountname,
                                             String smsCode, String qid) {
        LogUtil2.debug("LoginModule.", "BindUtils", "account = " + accountname);
        // The SMS code is logged only as a mask, while account and qid are logged as given.
        LogUtil2.debug("LoginModule.", "BindUtils", "smscode = ***");
        LogUtil2.debug("LoginModule.", "BindUtils", "qid = " + qid);

        HashMap params = new HashMap();
        params.put("account", accountname);
        params.put("type", "2");
        params.put("smscode", smsCode);
        params.put("qid", qid);
        params.put("method", "CommonAccount.accountBind");
        String bindUrl = PassportUrl.buildPassportUrl(params, AppInfo
                .getAppKey(context));


        return bindUrl;
    }
}
