/*
 * Delayed action posted by RefreshClickListener that refreshes the friend rank through the
 * listener's control.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.rank;

final class RefreshRunnable implements Runnable {
    final RefreshClickListener owner;

    RefreshRunnable(RefreshClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        FriendRankControl.refreshFriendRank(owner.control);
    }
}
