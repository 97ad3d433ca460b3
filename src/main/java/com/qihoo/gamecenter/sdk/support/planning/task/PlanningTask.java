/*
 * Fetches a planning response for the host app. The constructor reads the screen orientation and
 * qid from the launching intent once. request then builds a GET URL from the package name, app
 * key, IMEI, qid and orientation, and returns whatever the HTTP executor's get returns.
 * doInBackground only forwards to request.
 */
package com.qihoo.gamecenter.sdk.support.planning.task;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.http.HttpExecutor;
import com.qihoo.gamecenter.sdk.common.task.BaseTask;
import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;

public final class PlanningTask extends BaseTask {
    private Context context3;
    private String screenOrientation;
    private String questId;
    private HttpExecutor httpClient2;

    public PlanningTask(Context context, Intent intent) {
        super(context, intent);
        this.context3 = context;
        // A missing extra reads as false, so the orientation defaults to portrait.
        screenOrientation = intent.getBooleanExtra("screen_orientation", false) ? "landscape" : "portrait";
        questId = intent.getStringExtra("qid");
        httpClient2 = HttpExecutor.create(context);
    }

    @Override
    public final String request(String... args) {
        // The arguments are not used, and a null qid is concatenated as the text null.
        String url = "https://planning.example/msdk/gethd/package_name/" + this.context3.getPackageName() + "/app_key/" + AppInfo.getAppKey(this.context3) + "/imei/" + AppInfo.getImei(this.context3) + "/qid/" + this.questId + "/screen_orientations/" + this.screenOrientation;
        LogUtil2.debug("SupportModule.", "PlanningTask", "url = ", url);
        String response = this.httpClient2.get(url);
        return response;
    }

    @Override
    public final Object doInBackground(Object[] args) {
        return request((String[]) args);
    }
}
