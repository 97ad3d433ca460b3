/*
 * Click handler that calls the static FriendRankControl.reloadClicked; the stored control is not
 * used.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.rank;

import android.view.View;

final class ReloadClickListener implements View.OnClickListener {
    final FriendRankControl control;

    ReloadClickListener(FriendRankControl control) {
        this.control = control;
    }

    @Override
    public final void onClick(View v) {
        FriendRankControl.reloadClicked();
    }
}
