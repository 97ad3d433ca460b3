/*
 * Downloads one URL into a temporary file of ImageCache and commits it under the URL's file name
 * when the download reports success. The resulting path is passed to the callback.
 */
package com.qihoo.gamecenter.sdk.suspend.util.net.stat;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.http.HttpExecutor;
import com.qihoo.gamecenter.sdk.common.util.JsonUtil;
import com.qihoo.gamecenter.sdk.suspend.local.cache.ImageCache;
import com.qihoo.gamecenter.sdk.suspend.local.cache.base.BaseFileCache;

import org.json.JSONObject;

/**
 * 把一个图标下载到 ImageCache, 结果交给 StatCallback
 */
public final class StatTask implements Runnable {
	private final Context context;
	private final String url;
	private final StatCallback callback;

	public StatTask(Context context, String url, StatCallback callback) {
		this.context = context;
		this.url = url;
		this.callback = callback;
	}

	@Override
	public void run() {
		ImageCache cache = ImageCache.getInstance();
		String path = null;
		// Without an initialized cache nothing is downloaded, and the callback receives a failure.
		if (cache != null) {
			JSONObject result = JsonUtil.parseObject(HttpExecutor.create(context).downloadFile(url, cache.getTempPath(url)));
			if (result != null && "success".equals(result.optString("content"))) {
				path = cache.commitTempFile(BaseFileCache.getFileName(url));
			}
		}
		if (callback != null) {
			// Type 0 comes with the cached path on success; type 1 comes with a null path
			// otherwise. A null callback is allowed.
			callback.onStat(path, url, path == null ? 1 : 0);
		}
	}
}
