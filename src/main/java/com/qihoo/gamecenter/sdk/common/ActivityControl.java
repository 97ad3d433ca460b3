/*
 * Splits the container activity's lifecycle into separate calls so that a control object installed
 * by a screen can take over each one; the container implements them itself as the default.
 */
package com.qihoo.gamecenter.sdk.common;

import android.content.Intent;
import android.os.Bundle;

/**
 * 容器 Activity 的生命周期, 由界面安装的控制对象接管
 */
public interface ActivityControl {
	void onCreateControl(Bundle savedInstanceState);

	void onResumeControl();

	void onPauseControl();

	void onRestartControl();

	void onNewIntentControl(Intent intent);

	void onActivityResultControl(int requestCode, int resultCode, Intent data);

	void onBackPressedControl();

	void onDestroyControl();
}
