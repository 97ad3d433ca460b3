/*
 * Lets LoginRetryHelper run RankListPlugin.requestRankList for a RankListTask's intent through the
 * StringSupplier get() call.
 */
package com.qihoo.gamecenter.sdk.social.plugin.friend;

import com.qihoo.gamecenter.sdk.social.plugin.util.LoginRetryHelper;

class RankListCallback implements LoginRetryHelper.StringSupplier {

    final RankListTask task;

    RankListCallback(RankListTask task) {
        this.task = task;
    }

    @Override
    public String get() {
        return task.plugin.requestRankList(task.intent);
    }
}
