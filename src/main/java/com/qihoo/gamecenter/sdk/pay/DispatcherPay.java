/*
 * Routes pay-module requests by function code (each with bit 0x400 set and 0x100 clear).
 * startOutSDK opens a screen in the host activity: 1028 the pay screen, 1026 the account
 * settings, 1027 login for pay. execute runs a job without a screen: 1025 SMS pay in the
 * background. Like the login dispatcher it remembers the last screen it opened, and finishes a new
 * activity that would only repeat it; release forgets it, so the next pay opens afresh.
 */
package com.qihoo.gamecenter.sdk.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.ActionDispatcher;
import com.qihoo.gamecenter.sdk.common.ActivityControl;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.ModuleDispatcher;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.pay.login.PayLoginBridge;
import com.qihoo.gamecenter.sdk.pay.modules.AccountModule;
import com.qihoo.gamecenter.sdk.pay.modules.PayLauncher;
import com.qihoo.gamecenter.sdk.pay.modules.PayModuleHandler;

import java.lang.ref.WeakReference;

public final class DispatcherPay implements ModuleDispatcher {
    private static WeakReference<Activity> activityRef = new WeakReference<Activity>(null);
    private static int lastFunctionCode = 0;
    private static int lastOrientation = 2;

    /** 忘掉上次打开的界面 */
    public static void release() {
        synchronized (DispatcherPay.class) {
            activityRef = new WeakReference<Activity>(null);
            lastFunctionCode = 0;
        }
    }

    @Override
    public void execute(Context context, int functionCode, Intent intent, IDispatcherCallback callback) {
        LogUtil2.debug("PayModule.", "Dispatcher", "execute() called, functionCode is ", functionCode);
        ActionDispatcher.Executable executable = null;
        switch (functionCode) {
            case 1025:
                executable = new PayModuleHandler();
                break;
            default:
                LogUtil2.warn("PayModule.", "Dispatcher", "Unrecognized execute function code: ", functionCode);
        }
        if (executable != null) {
            executable.execute(context, intent, callback);
        }
    }

    @Override
    public void startOutSDK(ActivityControl control, int functionCode, Intent intent) {
        LogUtil2.debug("PayModule.", "Dispatcher", "startOutSDK() called, functionCode is ", functionCode);
        synchronized (DispatcherPay.class) {
            Activity last = activityRef.get();
            int orientation = ((Activity) control).getResources().getConfiguration().orientation;
            if (lastFunctionCode == functionCode && last != null && !last.isFinishing() && lastOrientation == orientation) {
                ((Activity) control).finish();
                return;
            }
            lastFunctionCode = functionCode;
            activityRef = new WeakReference<Activity>((Activity) control);
            lastOrientation = orientation;
        }
        ActionDispatcher.Launchable launchable = null;
        switch (functionCode) {
            case 1026:
                launchable = new AccountModule();
                break;
            case 1027:
                launchable = new PayLoginBridge();
                break;
            case 1028:
                launchable = new PayLauncher();
                break;
            default:
                LogUtil2.warn("PayModule.", "Dispatcher", "Unrecognized function code: ", functionCode);
        }
        if (launchable != null) {
            launchable.run(control, intent);
        }
    }
}
