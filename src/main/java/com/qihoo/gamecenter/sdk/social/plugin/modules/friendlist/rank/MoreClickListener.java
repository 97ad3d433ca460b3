/*
 * Footer click handler for loading more global ranks. Once 100 or more rows have been received it
 * only shows a toast. Otherwise it switches the footer to loading and starts the fetch 500 ms
 * later through MoreRunnable.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.rank;

import android.view.View;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.util.ToastUtil;

final class MoreClickListener implements View.OnClickListener {
    final FriendRankControl control;

    MoreClickListener(FriendRankControl control) {
        this.control = control;
    }

    @Override
    public final void onClick(View v) {
        if(control.rankTimeCode >= 100) {
            ToastUtil.showToast(control.activity, "前100名是你前进的动力，后面的不给你看咯～", Toast.LENGTH_LONG);
        } else {
            control.updateWorldFooter(true, true);
            v.postDelayed(new MoreRunnable(MoreClickListener.this), 500L);
        }
    }
}
