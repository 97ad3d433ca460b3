/*
 * Receives the parsed Response that RequestTask hands over when a request finishes.
 */
package com.qihoo.gamecenter.sdk.suspend.net;

/**
 * 通用消息传输回调接口，用于处理请求返回的消息
 */
public abstract class Callback {
	
	protected abstract void onResult(Response response);

}
