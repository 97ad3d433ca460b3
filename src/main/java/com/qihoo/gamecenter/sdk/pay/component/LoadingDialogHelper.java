/*
 * Keeps one shared progress dialog in an enum singleton. show dismisses any earlier dialog before
 * building a new one that cannot be cancelled, and runWhenReady dismisses the dialog and then runs
 * a callback on the main thread.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

/**
 * 支付界面共用的"请稍候"对话框, 同一时间只有一个
 */
public enum LoadingDialogHelper {
    INSTANCE;

    public interface Callback {
        void onReady();
    }

    private ProgressDialog dialog;

    public void show(Activity activity, String message) {
        // Dismissing first also clears a dialog left over from another screen; for a null or
        // finishing activity, nothing new is shown.
        dismiss();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        dialog = new ProgressDialog(activity);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (RuntimeException e) {
                // the window of a finished activity is already gone
            }
            // The field is cleared even when dismiss throws, so isShowing returns false
            // afterwards.
            dialog = null;
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /** 关闭对话框, 然后在界面线程执行 callback */
    public void runWhenReady(final Callback callback) {
        dismiss();
        // Posting to the main looper runs the callback after the current message, even when the
        // caller is already on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onReady();
            }
        });
    }
}
