/*
 * Builds Apache HttpClients with a 15-second connect timeout and a 20-second read timeout. Each of
 * the three getters creates a fresh client, so the caller owns it and should call shutdown to
 * release its connection manager.
 */
package com.qihoo.gamecenter.sdk.common.http;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 请求用的 HttpClient; 每次请求一个, 用完 shutdown
 */
public class HttpClientFactory extends DefaultHttpClient {

	private HttpClientFactory(HttpParams params) {
		super(params);
	}

	private static HttpClientFactory create() {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 15000);
		HttpConnectionParams.setSoTimeout(params, 20000);
		return new HttpClientFactory(params);
	}

	public static HttpClient getHttpClient() {
		return create();
	}

	public static HttpClientFactory getDefaultClient() {
		return create();
	}

	/** .service.example 的服务: 证书由系统的信任库校验 */
	public static HttpClientFactory getLocalCertClient() {
		// Uses the same settings as the other getters; no extra trust or certificate configuration
		// is set up here.
		return create();
	}

	public void shutdown() {
		getConnectionManager().shutdown();
	}
}
