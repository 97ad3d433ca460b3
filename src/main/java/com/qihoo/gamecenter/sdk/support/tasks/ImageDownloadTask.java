/*
 * Downloads one file in the background. Arguments 0 and 1 are the source URL and the destination
 * path. A fixed message is returned when either is empty; otherwise the fetcher's download result
 * is returned. onPostExecute only logs that result.
 */
package com.qihoo.gamecenter.sdk.support.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.http.HttpExecutor;
import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;

public final class ImageDownloadTask extends AsyncTask {

    private HttpExecutor fetcher;

    public ImageDownloadTask(Context context) {
        fetcher = HttpExecutor.create(context);
    }

    @Override
    protected Object doInBackground(Object[] arrayOfObject) {
        // The task must be started with an actual String[] for this cast to succeed.
        String[] params = (String[]) arrayOfObject;

        String url = AppInfo.getArgument(0, params);
        String savePath = AppInfo.getArgument(1, params);

        // TextUtils.isEmpty treats null and "" alike, so a missing argument and a blank one both
        // stop here, before any network call.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(savePath)) {
            return "Url or savePath is null";
        }
        return fetcher.downloadFile(url, savePath);
    }

    @Override
    protected void onPostExecute(Object result) {
        // The result is used only for this log line, and the cast requires it to be a String or
        // null.
        LogUtil2.debug("SupportModule.", "GCDownLoadImageTask", (String) result);
    }
}
