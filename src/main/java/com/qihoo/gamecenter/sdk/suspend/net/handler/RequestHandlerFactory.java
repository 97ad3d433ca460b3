/*
 * getHandler always returns null, so callers must allow for having no handler.
 */
package com.qihoo.gamecenter.sdk.suspend.net.handler;

public final class RequestHandlerFactory {
	private RequestHandlerFactory() {
	}

	/** 没有另外的连接处理器 */
	public static HttpRequestHandler getHandler() {
		return null;
	}
}
