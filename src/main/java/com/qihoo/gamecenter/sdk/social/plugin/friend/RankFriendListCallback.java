/*
 * Adapts RankFriendListTask to LoginRetryHelper.StringSupplier, so the helper runs the online
 * friend-rank request through get(), using the task's own intent.
 */
package com.qihoo.gamecenter.sdk.social.plugin.friend;

import com.qihoo.gamecenter.sdk.social.plugin.util.LoginRetryHelper;

class RankFriendListCallback implements LoginRetryHelper.StringSupplier {

    final RankFriendListTask task;

    RankFriendListCallback(RankFriendListTask task) {
        this.task = task;
    }

    @Override
    public String get() {
        return task.requestRankFriends(task.intent);
    }
}
