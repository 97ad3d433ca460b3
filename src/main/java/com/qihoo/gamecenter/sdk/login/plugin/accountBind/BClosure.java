/*
 * Runs the SMS bind poll off the calling thread and hands its result map back through the owning
 * UpLineSmsBind's handler to that object's callback.
 */
package com.qihoo.gamecenter.sdk.login.plugin.accountBind;

import com.qihoo.gamecenter.sdk.common.util.LogUtil2;

import java.util.Map;

public final class BClosure extends Thread {

    public BClosure(UpLineSmsBind bind) {
        super();
        this.bind = bind;
    }

    final UpLineSmsBind bind;

    @Override
    public final void run() {

        // Blocks this worker for up to about 30 seconds; every return path of pollBindResult puts
        // a "result" entry in the map.
        final Map result = bind.pollBindResult();
        LogUtil2.
                debug("LoginModule.", "UpLineSmsBindPhoneNumber",
                        "result: ", result.toString()
        );

        // Deliver the result on the handler's thread.
        bind.handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                if (bind.callback != null) {
                    bind.callback.onResult(result);
                }
            }
        }, 0L);
    }
}
