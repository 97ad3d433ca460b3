/*
 * Decides whether the stored minimum service version is due for a refresh, judged by a timestamp
 * in plugin preferences. VersionUpdateTask writes that timestamp and sets the updating flag while
 * it runs.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login;

import android.content.Context;

import com.qihoo.gamecenter.sdk.login.plugin.h.PluginPrefs;

public final class AppStoreVersionChecker {
    public Context context;
    public boolean updating;
    public static AppStoreVersionChecker instance;

    public AppStoreVersionChecker(Context c) {
        this.context = c;
        this.updating = false;
    }

    // Expired once sixty days have passed since the last stored update time.
    public final boolean isMinVerExpired() {
        long ten = 0L;
        long current = System.currentTimeMillis();
        String p = PluginPrefs.readString(this.context, "appstore_service_min_ver_ts");
        // An empty or unparsable timestamp leaves ten at 0, which makes the age enormous, so the
        // result is expired.
        if (!p.equals("")) {
            try {
                ten = Long.parseLong(p);
            } catch (Exception e) {
            }
        }
        // The age is counted in whole seconds. Example: a timestamp saved 59 days ago gives
        // 5,097,600 s, which is under 5,184,000, so the result is not expired.
        if ((current - ten) / 1000L < 86400L * 60L) {
            return false;
        }
        return true;
    }
}
