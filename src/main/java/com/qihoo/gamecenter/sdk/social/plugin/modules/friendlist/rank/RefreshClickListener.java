/*
 * Footer click handler for the friend list. It sets the footer to its loading state at once and
 * starts the friend refresh 500 ms later through RefreshRunnable.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.rank;

import android.view.View;

final class RefreshClickListener implements View.OnClickListener {
    final FriendRankControl control;

    RefreshClickListener(FriendRankControl control) {
        this.control = control;
    }

    @Override
    public final void onClick(View v) {
        FriendRankControl.updateFriendFooter(control, true, true);
        v.postDelayed(new RefreshRunnable(RefreshClickListener.this), 500L);
    }
}
