/*
 * Handles the answer to a contacts-access request for an InviteAvailableListTask.Worker. A granted
 * answer records consent in preferences and starts the fetch. Any other answer gives the worker an
 * empty result map, decrements its pending counter and starts its worker.
 */
package com.qihoo.gamecenter.sdk.social.plugin.friend;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.social.plugin.util.SdkPrefs;

import java.util.HashMap;

final class ContactsAuthCallback
        implements IDispatcherCallback
{
    ContactsAuthCallback(InviteAvailableListTask.Worker owner) {
        outer = owner;
    }

    @Override
    public final void onFinished(String result) {
        boolean authResult = false;
        // Only the exact string "true" counts as granted. Null or any other text takes the denial
        // branch.
        if ("true".equals(result)) {
            authResult = true;
        }

        if (authResult) {
            InviteAvailableListTask.Worker owner = outer;
            if (!("true".equals(SdkPrefs.getString2(owner.context, "usr_agree_access_contacts")))) {
                SdkPrefs.putDefaultString(outer.context, "usr_agree_access_contacts", "true");
            }
            outer.startFetch();
        } else {
            outer.resultMap = new HashMap();
            outer.pendingCount.decrementAndGet();
            outer.worker.start();
        }
    }

    final InviteAvailableListTask.Worker outer;
}
