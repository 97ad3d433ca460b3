/*
 * Delayed action posted by MoreClickListener that refreshes the global rank through the listener's
 * control.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.rank;

final class MoreRunnable implements Runnable {
    final MoreClickListener owner;

    MoreRunnable(MoreClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        FriendRankControl.refreshWorldRank(owner.control);
    }
}
