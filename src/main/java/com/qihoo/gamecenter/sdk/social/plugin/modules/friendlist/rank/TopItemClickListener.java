/*
 * Item click handler for the friend rank list that toggles the selected row. Tapping a row selects
 * its qid through setSelfId, tapping the selected row again clears it, and the adapter is then
 * redrawn.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.rank;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.social.plugin.PaymentStrings;
import com.qihoo.gamecenter.sdk.social.plugin.util.CommonUtils;

final class TopItemClickListener implements AdapterView.OnItemClickListener {
    final FriendRankControl control;

    TopItemClickListener(FriendRankControl control) {
        this.control = control;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // With no network, checkNetworkConnected is given the not-connected message and the tap
        // changes nothing.
        if (!CommonUtils.checkNetworkConnected(control.activity, PaymentStrings.getString(PaymentStrings.StringKey.network_not_connected))) {
            LogUtil2.debug("SocialModule.", "TopFriendListActivity", "net work inavailable return");
        } else {
            FriendRankListAdapter.ViewHolder holder = control.friendAdapter.getViewHolder(view);
            // The string from updateCount is compared with the tapped row's qid. A match means
            // that row is already selected.
            String mstr = control.friendAdapter.updateCount();
            // Clicking the already selected item clears the selection
            if (!TextUtils.isEmpty(mstr) && mstr.equals(holder.info.qid)) {
                control.friendAdapter.setSelfId(null);
            } else {
                control.friendAdapter.setSelfId(holder.info.qid);
            }
            // Redraw so each row reflects the new selection.
            control.friendAdapter.notifyDataSetChanged();
        }
    }
}
