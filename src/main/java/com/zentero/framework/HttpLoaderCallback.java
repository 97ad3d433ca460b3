package com.zentero.framework;

/**
 * The reply of an HttpLoadThread, delivered on the main thread: the body of an HTTP 200 reply,
 * or the status code (-1 when there was no reply) and a message.
 */
public interface HttpLoaderCallback {
	void onSuccess(String response);

	void onFail(int code, String message);
}
