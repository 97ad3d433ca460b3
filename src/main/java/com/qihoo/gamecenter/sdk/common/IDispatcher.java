package com.qihoo.gamecenter.sdk.common;

import android.content.Context;
import android.content.Intent;

/**
 * 宿主调用插件的入口: execute 执行后台功能, startOutSDK 在宿主的容器 Activity 中启动界面
 */
public interface IDispatcher {
	void execute(Context context, int functionCode, Intent intent, IDispatcherCallback callback);

	void startOutSDK(ActivityControl activity, int functionCode, Intent intent);
}
