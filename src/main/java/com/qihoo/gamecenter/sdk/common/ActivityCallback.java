package com.qihoo.gamecenter.sdk.common;

/**
 * 容器 Activity 提供给界面的回调: 返回结果, 安装控制对象
 */
public interface ActivityCallback {
	void execCallback(String json);

	void setActivityControl(ActivityControl control);
}
