/*
 * Runs setup for the current user: it registers the user id with the stat and push agents and
 * starts SupportConfig.prefetch. It also marks the float window as logged in, may start memory
 * clearing, and requests planning data when the network is up. execute never calls the callback
 * itself; it only hands it to prefetch.
 */
package com.qihoo.gamecenter.sdk.support.action;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.ActionDispatcher;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.util.ConnectionTools;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.support.config.SupportConfig;
import com.qihoo.gamecenter.sdk.support.floatwindow.FloatWindowManager;
import com.qihoo.gamecenter.sdk.support.planning.PlanningManager;
import com.qihoo.psdk.QPushAgent;
import com.qihoo.stat.QHStatDo;
import com.qihoo360.mobilesafe.clearsdkwrapper.ProcessClearWrapper;

public final class PrefetchTask implements ActionDispatcher.Executable {
	
	@Override
    public final void execute(final Context context, Intent intent, IDispatcherCallback callback) {
        LogUtil2.debug("SupportModule.", "Prefetch", "begin prefetch task... ");
        
        QHStatDo.set360Qid(CurrentUser.getUserId(), "YOUR_STAT_KEY");
        QPushAgent.set360Qid(CurrentUser.getUserId(), "YOUR_STAT_KEY");
        
        // Orientation value 2 is Configuration.ORIENTATION_LANDSCAPE.
        boolean isLandscape = context.getResources().getConfiguration().orientation == 2;
        SupportConfig.prefetch(context, CurrentUser.getUserId(), isLandscape, callback);
        FloatWindowManager.getInstance(context.getApplicationContext()).syncLoginStatusToFloatWindow(true);
        
        // Memory clearing starts only when the config allows it.
        if (SupportConfig.shouldShowMemoryClear(context)) {
            new ProcessClearWrapper(context.getApplicationContext()).boot();
        }

        // Planning is requested only when connected. Every earlier step runs whether or not there
        // is a network.
        if (ConnectionTools.isNetworkConnected(context)) {
            PlanningManager.getInstance(context.getApplicationContext()).requestPlanning(CurrentUser.getUserId());
        }
    }
}
