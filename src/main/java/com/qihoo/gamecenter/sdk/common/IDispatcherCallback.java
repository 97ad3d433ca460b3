/*
 * Receives the JSON result of one dispatcher call or one screen as a string.
 */
package com.qihoo.gamecenter.sdk.common;

/**
 * 插件把一次调用的结果(JSON)交回宿主
 */
public interface IDispatcherCallback {
	void onFinished(String data);
}
