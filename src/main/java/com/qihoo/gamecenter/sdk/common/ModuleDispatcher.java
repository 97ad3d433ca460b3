package com.qihoo.gamecenter.sdk.common;

/**
 * 模块内的分发器, 与 IDispatcher 的两个方法相同
 */
public interface ModuleDispatcher extends IDispatcher {
}
