/*
 * Tells a float-window service in the host app about login changes. A lazily created single
 * instance keeps the first context it was given. On login, syncLoginStatusToFloatWindow registers
 * the system-message top receiver and reads the user id and cookie; on logout, it unregisters the
 * receiver and clears the stored cookie and user. In both cases it then starts the service by
 * explicit component, with those values as extras. Any exception is caught and logged, so callers
 * see no failure.
 */
package com.qihoo.gamecenter.sdk.support.floatwindow;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessageMgr;

public final class FloatWindowManager {

    private Context context;
    private static FloatWindowManager instance = null;

    private FloatWindowManager(Context context) {
        this.context = context;
    }

    /**
     * Later calls ignore their context argument and return the instance built with the first one.
     */
    public static FloatWindowManager getInstance(Context context) {
        if (instance == null) {
            instance = new FloatWindowManager(context);
        }
        return instance;
    }

    public void syncLoginStatusToFloatWindow(boolean isLogin) {
        LogUtil2.debug("SupportModule.", "SettingsManager", "syncLoginStatusToFloatWindow login: " + isLogin);
        try {
            Intent intent = new Intent("com.qihoo.gamecenter.sdk.suspend.local.QLocalService");
            // Both start empty, so a logout sends empty fQid and fQt rather than leaving the
            // extras out.
            String qid = "";
            String qt = "";
            String loginPkgname = context.getPackageName();
            // An explicit component in this app's own package makes the intent go to that one
            // service class rather than being resolved by its action.
            intent.setComponent(new ComponentName(
                    loginPkgname,
                    "com.qihoo.gamecenter.sdk.suspend.local.QLocalService"));
            if (isLogin) {
                SystemMessageMgr.getInstance(context).registerTopReceiver();
                qid = CurrentUser.getUserId();
                qt = CurrentUser.getCookie();
            } else {
                SystemMessageMgr.getInstance(context).unregisterTopReceiver();
                // On logout the stored user state is cleared here, before startService, so the
                // service only learns of the logout through the empty extras.
                CurrentUser.clearCookie();
                CurrentUser.clear();
            }
            LogUtil2.debug("SupportModule.", "SettingsManager", "start float window local service, qid: ", qid, " pkg: ", loginPkgname);

            intent.putExtra("fQid", qid);
            intent.putExtra("fQt", qt);
            intent.putExtra("loginPkgname", loginPkgname);
            context.startService(intent);
        } catch (Throwable e) {
            LogUtil2.error("SupportModule.", "SettingsManager", "startFloatWndService Error!", e.toString());
        }
    }
}
