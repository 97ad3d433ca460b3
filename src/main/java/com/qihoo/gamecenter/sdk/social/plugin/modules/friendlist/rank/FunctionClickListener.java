/*
 * Click handler that opens an SDK activity through CommonUtils.invokeSdkActivity2 with function
 * code 526 and the caller's screen orientation flag, using a FunctionCallback that discards the
 * result.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.rank;

import android.content.Intent;
import android.view.View;

import com.qihoo.gamecenter.sdk.social.plugin.util.CommonUtils;

final class FunctionClickListener implements View.OnClickListener {
    final FriendRankControl control;

    FunctionClickListener(FriendRankControl control) {
        this.control = control;
    }

    @Override
    public final void onClick(View v) {
        Intent req = new Intent();
        req.putExtra("function_code", 526);
        // The orientation flag is copied from the control's launching intent and defaults to true
        // when the extra is absent.
        req.putExtra("screen_orientation",
                control.intent.getBooleanExtra("screen_orientation", true));
        CommonUtils.invokeSdkActivity2(control.activity, req, new FunctionCallback(this));
    }
}
