/*
 * Scroll listener for the friend rank list that asks FriendRankControl for the next friend page
 * when the list nears its end, unless the friend list is already marked fully loaded.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.rank;

import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.adapter.ImageAdapterBase;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.adapter.LoadMoreScrollListener;

final class AutoRefreshTask extends LoadMoreScrollListener {
    final FriendRankControl control;

    AutoRefreshTask(FriendRankControl control, ImageAdapterBase adapter) {
        super(adapter);
        this.control = control;
    }

    @Override
    protected final void onNearEnd() {
        // Once the friend list is marked loaded, reaching the end of the list sends no more
        // requests.
        if (!control.friendLoaded) {
            FriendRankControl.refreshFriendRank(control);
        }
    }
}
