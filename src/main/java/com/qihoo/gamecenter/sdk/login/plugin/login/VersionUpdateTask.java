/*
 * Refreshes the stored minimum service version. It fetches a JSON document, saves its "minver"
 * integer and the save time in plugin preferences, and marks the shared checker as updating while
 * it runs. AppStoreVersionChecker.isMinVerExpired reads that timestamp, so a successful run
 * restarts its sixty-day window.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login;

import com.qihoo.gamecenter.sdk.login.plugin.h.ErrorReporter;
import com.qihoo.gamecenter.sdk.login.plugin.h.PluginPrefs;
import com.qihoo.gamecenter.sdk.login.plugin.wrap.ServerAgentWrap;

import org.json.JSONObject;

public final class VersionUpdateTask implements Runnable {

    final AppStoreVersionChecker checker;

    public VersionUpdateTask(AppStoreVersionChecker context) {
        this.checker = context;
    }

    public final void run() {
        this.checker.updating = true;
        long current = System.currentTimeMillis();
        // Appending the current time gives every request a distinct URL, so a response cached for
        // an earlier URL cannot match.
        String url = "http://cdn.example/html/gamecenter/zssdkver.json?time=" + Long.toString(current);
        String resp = ServerAgentWrap.fetchByUrl(this.checker.context, url);
        if (resp != null) {
            try {
                JSONObject json = new JSONObject(resp);
                // getInt throws when minver is missing or not numeric; then neither value is
                // saved, and the old timestamp leaves the check expired.
                int minver = json.getInt("minver");
                PluginPrefs.saveInt(this.checker.context, "appstore_service_min_ver", minver);
                long current2 = System.currentTimeMillis();
                PluginPrefs.saveString(this.checker.context, "appstore_service_min_ver_ts", Long.toString(current2));
            } catch (Exception e) {
                ErrorReporter.errorWithThrowable("AppStoreMinVerUpdater", "run error!", e);
            }
        }
        // Reached after a parse error too, since the catch above handles it, so updating returns
        // to false.
        this.checker.updating = false;
    }
}
