/*
 * Item click handler for the global rank list that toggles the highlighted row. Tapping a row
 * highlights its qid, tapping the highlighted row again clears the highlight, and the adapter is
 * then redrawn.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.rank;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.social.plugin.PaymentStrings;
import com.qihoo.gamecenter.sdk.social.plugin.util.CommonUtils;

final class GlobalItemClickListener implements AdapterView.OnItemClickListener {
    final FriendRankControl control;

    GlobalItemClickListener(FriendRankControl control) {
        this.control = control;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // With no network, checkNetworkConnected is given the not-connected message and the tap
        // changes nothing.
        if (!CommonUtils.checkNetworkConnected(control.activity, PaymentStrings.getString(PaymentStrings.StringKey.network_not_connected))) {
            LogUtil2.debug("SocialModule.", "TopFriendListActivity", "net work inavailable return");
        } else {
            GlobalFriendRankListAdapter.ViewHolder holder = control.worldAdapter.getHolder(view);
            // The string from updateCount is compared with the tapped row's qid. A match means
            // that row is already highlighted.
            String mstr = control.worldAdapter.updateCount();
            // Clicking the already highlighted item clears the highlight
            if (!TextUtils.isEmpty(mstr) && mstr.equals(holder.info.qid)) {
                control.worldAdapter.setHighlightQid(null);
            } else {
                control.worldAdapter.setHighlightQid(holder.info.qid);
            }
            // Redraw so each row picks up the new highlight state.
            control.worldAdapter.notifyDataSetChanged();
        }
    }
}
