/*
 * Supplier that lets LoginRetryHelper run the friend rank request; each get() call performs one
 * fetch through TopRankTask.fetchRank for the owning task.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.rank;

import com.qihoo.gamecenter.sdk.login.plugin.h.ResponseData;
import com.qihoo.gamecenter.sdk.social.plugin.util.LoginRetryHelper;

final class TopRankDataProvider implements LoginRetryHelper.ParsedResultSupplier {
    final TopRankTask owner;

    TopRankDataProvider(TopRankTask owner) {
        this.owner = owner;
    }

    @Override
    public final ResponseData get() {
        return TopRankTask.fetchRank(owner);
    }
}
