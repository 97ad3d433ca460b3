/*
 * Shows a message in a styled toast near the bottom of the screen. One Toast is reused and held
 * through a weak reference, so it can be collected when not in use. A null context or empty text
 * shows nothing.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.resource.ResourceLoader;

import java.lang.ref.WeakReference;

public final class ToastUtil {
    private static WeakReference toastRef = null;

    public static void showToast(Context context, String str, int i) {
        LogUtil2.debug("CommonModule.", "ToastUtil", "Going to toast: ", str);
        if (context != null && !TextUtils.isEmpty(str)) {
            Toast toast = null;
            if (toastRef != null) {
                toast = (Toast) toastRef.get();
            }
            // Reuse the cached toast; build a new one only when it is gone or has lost its view.
            if (toast == null || toast.getView() == null) {
                int dp2px = AppInfo.dipToPx(context, 20.0f);
                TextView textView = new TextView(context);
                // The colour is opaque dark grey, 0xFF444444, and the padding is 20 dp on every
                // side.
                textView.setTextColor(-12303292);
                textView.setBackgroundDrawable(ResourceLoader.loadDrawable(context, "360sdk_res/res1.dat", -1073741815));
                textView.setPadding(dp2px, dp2px, dp2px, dp2px);
                // Unit 0 means raw pixels, so the 13.3 sp size is converted to pixels first.
                textView.setTextSize(0, (float) AppInfo.spToPx(context, 13.3f));
                toast = new Toast(context);
                toast.setView(textView);
                toastRef = new WeakReference(toast);
            }
            if (toast != null) {
                // Gravity 80 is bottom, and the offset lifts the toast by one fifth of the screen
                // height; for example, 384 px on a display 1920 px tall.
                toast.setGravity(80, 0, context.getResources().getDisplayMetrics().heightPixels / 5);
                if (toast.getView() != null) {
                    ((TextView) toast.getView()).setText(str);
                }
                toast.setDuration(i);
                toast.show();
            }
        }
    }
}
