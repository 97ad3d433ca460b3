/*
 * Forwards every lifecycle call unchanged to the wrapped control. A subclass overrides only the
 * calls it changes and calls super to keep the default. Wrapping the container itself gives the
 * base behaviour, and wrapping another control chains them.
 */
package com.qihoo.gamecenter.sdk.common;

import android.content.Intent;
import android.os.Bundle;

/**
 * 把每个生命周期调用转给被包装的控制对象(通常是容器 Activity 自己的默认行为)
 */
public class BaseActivityControl implements ActivityControl {
	/**
	 * Set once by the constructor. Every method calls it directly with the same arguments, and no
	 * method checks it for null.
	 */
	protected final ActivityControl wrapped;

	public BaseActivityControl(ActivityControl wrapped) {
		this.wrapped = wrapped;
	}

	@Override
	public void onCreateControl(Bundle savedInstanceState) {
		wrapped.onCreateControl(savedInstanceState);
	}

	@Override
	public void onResumeControl() {
		wrapped.onResumeControl();
	}

	@Override
	public void onPauseControl() {
		wrapped.onPauseControl();
	}

	@Override
	public void onRestartControl() {
		wrapped.onRestartControl();
	}

	@Override
	public void onNewIntentControl(Intent intent) {
		wrapped.onNewIntentControl(intent);
	}

	@Override
	public void onActivityResultControl(int requestCode, int resultCode, Intent data) {
		wrapped.onActivityResultControl(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressedControl() {
		wrapped.onBackPressedControl();
	}

	@Override
	public void onDestroyControl() {
		wrapped.onDestroyControl();
	}
}
