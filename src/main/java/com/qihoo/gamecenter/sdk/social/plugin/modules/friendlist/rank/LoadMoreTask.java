/*
 * Scroll listener for the global rank list that asks FriendRankControl for the next world page
 * when the list nears its end, unless the world list is already marked fully loaded.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.rank;

import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.adapter.ImageAdapterBase;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.adapter.LoadMoreScrollListener;

final class LoadMoreTask extends LoadMoreScrollListener {
    final FriendRankControl control;

    LoadMoreTask(FriendRankControl control, ImageAdapterBase adapter) {
        super(adapter);
        this.control = control;
    }

    @Override
    protected final void onNearEnd() {
        // worldLoaded stops further automatic requests once the last page has arrived.
        if (!control.worldLoaded) {
            FriendRankControl.refreshWorldRank(control);
        }
    }
}
