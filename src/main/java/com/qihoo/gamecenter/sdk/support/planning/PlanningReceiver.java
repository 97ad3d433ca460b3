/*
 * Mirrors the app's foreground state onto the manager's planning view: it shows the view when the
 * app comes on top and hides it when the app goes to background. On the destroyed action it
 * unregisters itself through the manager.
 */
package com.qihoo.gamecenter.sdk.support.planning;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.qihoo.gamecenter.sdk.common.util.LogUtil2;

final class PlanningReceiver extends BroadcastReceiver {

    final PlanningManager manager;
    
    PlanningReceiver(PlanningManager planningManager) {
        manager = planningManager;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil2.debug("SupportModule.", "PlanningManager", "registerIntentReceivers = " + intent.getAction());
        // Nothing happens if the view is null. Visibility only flips between VISIBLE and GONE, so
        // an INVISIBLE view is left as it is.
        if (null != manager.planningView) {
            if ("action_app_on_top".equals(intent.getAction())) {
                if (manager.planningView.getVisibility() == View.GONE) {
                    manager.planningView.setVisibility(View.VISIBLE);
                }
            }else if ("action_app_on_background".equals(intent.getAction())) {
                if (manager.planningView.getVisibility() == View.VISIBLE) {
                    manager.planningView.setVisibility(View.GONE);
                }
            } else if ("action_matrix_destroyed".equals(intent.getAction())) {
                manager.unregisterReceiver();
            }
        }
    }
}
