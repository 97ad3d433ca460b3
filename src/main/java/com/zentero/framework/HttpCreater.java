package com.zentero.framework;

import android.content.Context;

import java.util.Map;

public final class HttpCreater {

	/** A thread that sends the request when started; params form the query (GET) or the form body (POST). */
	public HttpLoadThread create(Context context, HttpRequestMode mode, String url, Map params, Map headers,
			HttpLoaderCallback callback) {
		return new HttpLoadThread(context, mode, url, params, headers, callback);
	}
}
