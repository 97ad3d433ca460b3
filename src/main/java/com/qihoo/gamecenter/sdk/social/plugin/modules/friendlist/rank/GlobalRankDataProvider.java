/*
 * Supplier that lets LoginRetryHelper run the global rank request; each get() call performs one
 * fetch through GlobalRankTask.fetchRank for the owning task.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.rank;

import com.qihoo.gamecenter.sdk.login.plugin.h.ResponseData;
import com.qihoo.gamecenter.sdk.social.plugin.util.LoginRetryHelper;

final class GlobalRankDataProvider implements LoginRetryHelper.ParsedResultSupplier {
    final GlobalRankTask owner;

    GlobalRankDataProvider(GlobalRankTask owner) {
        this.owner = owner;
    }

    @Override
    public final ResponseData get() {
        return GlobalRankTask.fetchRank(owner);
    }
}
