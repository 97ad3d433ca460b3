package com.qihoo.gamecenter.sdk.suspend.net.handler;

/**
 * 连接处理器: 请求由 HttpAgentImpl 发出, 没有另外的处理器
 */
public interface HttpRequestHandler {
}
