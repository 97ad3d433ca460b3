/*
 * One enum instance holds at most one ProgressDialog and one close listener. show first closes any
 * open dialog without notifying, which also drops the listener, so setOnCloseListener must be
 * called after show. A user cancel and close(true) both notify the listener once, because it is
 * cleared before it is called.
 */
package com.qihoo.gamecenter.sdk.support.component;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.qihoo.gamecenter.sdk.common.util.LogUtil2;

/**
 * 唯一的加载框: 打开论坛或浏览器时显示, close 时关闭并通知 OnCloseListener
 */
public enum LoadingDialog {
	INSTANCE;

	public interface OnCloseListener {
		void onClose();
	}

	private ProgressDialog dialog;
	private OnCloseListener listener;

	public LoadingDialog show(Context context, String message, boolean cancelable) {
		// Also clears the listener, so a listener set before this show is lost.
		close(false);
		try {
			dialog = new ProgressDialog(context);
			dialog.setMessage(message);
			dialog.setCancelable(cancelable);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface d) {
					// A user cancel closes with notification, in the same way as close(true).
					close(true);
				}
			});
			dialog.show();
		} catch (Exception e) {
			LogUtil2.error("SupportModule.", "LoadingDialog", e.toString());
		}
		return this;
	}

	public void setOnCloseListener(OnCloseListener onCloseListener) {
		listener = onCloseListener;
	}

	/** 关闭加载框; notify 时调用 OnCloseListener */
	public void close(boolean notify) {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		OnCloseListener closed = listener;
		// Cleared before the call, so a listener that calls show or close itself cannot run twice.
		listener = null;
		if (notify && closed != null) {
			closed.onClose();
		}
	}
}
