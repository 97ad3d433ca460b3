/*
 * Holds the JSON string reported when login is cancelled. Whether it uses the errno or the
 * error_code key style is fixed when CancelMessage is first initialized.
 */
package com.qihoo.gamecenter.sdk.login.plugin;

import com.qihoo.gamecenter.sdk.login.plugin.h.TextSizes;

public final class LoginMessages {
    public static final class CancelMessage{
        public static final String cancelResult= TextSizes.socialEnabled?"{\"errno\":-1, \"errmsg\":\"登录取消\"}":"{\"error_code\":-1, \"error_msg\":\"登录取消\"}";
    }
}
