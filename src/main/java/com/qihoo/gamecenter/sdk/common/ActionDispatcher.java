/*
 * Defines the two kinds of object a dispatcher builds for a function code: background work that
 * reports through a callback, and screens run inside a container.
 */
package com.qihoo.gamecenter.sdk.common;

import android.content.Context;
import android.content.Intent;

/**
 * 分发器按功能码创建的两类对象
 */
public final class ActionDispatcher {

	/** 后台功能: 结果交给回调 */
	public interface Executable {
		void execute(Context context, Intent intent, IDispatcherCallback callback);
	}

	/** 界面: 在容器 Activity 中运行 */
	public interface Launchable {
		void run(ActivityControl activity, Intent intent);
	}

	private ActionDispatcher() {
	}
}
