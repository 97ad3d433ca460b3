/*
 * Retry listener for the friend loading view; a retry asks FriendRankControl to load more friend
 * ranks.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.rank;

import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.controls.OnlineLoadingView;

final class OnlineLoadingListener implements OnlineLoadingView.OnRetryListener {
    final FriendRankControl control;

    OnlineLoadingListener(FriendRankControl control) {
        this.control = control;
    }

    @Override
    public final void onRetry() {
        FriendRankControl.loadMoreFriendRank(control);
    }
}
