/*
 * Dispatcher callback handed to the SDK activity that FunctionClickListener opens; onFinished
 * ignores the result string, so nothing happens when that activity reports back.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.rank;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

final class FunctionCallback implements IDispatcherCallback {
    final FunctionClickListener owner;

    FunctionCallback(FunctionClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onFinished(String resultInfo) {
    }
}
