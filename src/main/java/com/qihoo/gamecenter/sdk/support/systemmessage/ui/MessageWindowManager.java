/*
 * Removes the new-message banner window and then tells the callback. This happens either when the
 * delayed dismissRunnable fires on the main thread or when dismiss is called directly.
 */
package com.qihoo.gamecenter.sdk.support.systemmessage.ui;

import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

/**
 * 新消息横幅的窗口: SystemMessageMgr 显示横幅, 到时或关闭时 dismiss 移除它并通知 callback
 */
public final class MessageWindowManager {
	public interface WindowCallback {
		void onWindowClosed();
	}

	public boolean showing = false;
	public WindowManager windowManager;
	public MessageFloatWindow floatWindow;
	public Handler handler = new Handler(Looper.getMainLooper());
	public WindowCallback callback;
	public Runnable dismissRunnable = new Runnable() {
		@Override
		public void run() {
			dismiss();
		}
	};

	public void dismiss() {
		// Cancels a pending timed dismiss so it cannot fire later. Removal and the callback happen
		// only while showing is true, so a second call does nothing more.
		handler.removeCallbacks(dismissRunnable);
		if (showing) {
			windowManager.removeView(floatWindow);
			showing = false;
			if (callback != null) {
				callback.onWindowClosed();
			}
		}
	}
}
