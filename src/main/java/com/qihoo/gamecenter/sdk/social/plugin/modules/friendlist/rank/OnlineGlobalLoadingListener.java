/*
 * Retry listener for the global loading view; a retry asks FriendRankControl to load more world
 * ranks.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.rank;

import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.controls.OnlineGlobalLoadingView;

final class OnlineGlobalLoadingListener implements OnlineGlobalLoadingView.OnRetryListener {
    final FriendRankControl control;

    OnlineGlobalLoadingListener(FriendRankControl control) {
        this.control = control;
    }

    @Override
    public final void onRetry() {
        FriendRankControl.loadMoreWorldRank(control);
    }
}
