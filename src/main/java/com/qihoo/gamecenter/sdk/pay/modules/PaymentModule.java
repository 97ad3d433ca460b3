/*
 * Prefetches payment configuration. It clears the credit state, runs PrefetchTask without an
 * intent, and parses whatever data comes back into PayConfig.
 */
package com.qihoo.gamecenter.sdk.pay.modules;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.ActionDispatcher;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.pay.config.CreditConfig;
import com.qihoo.gamecenter.sdk.pay.config.PayConfig;
import com.qihoo.gamecenter.sdk.support.action.PrefetchTask;

public final class PaymentModule  implements ActionDispatcher.Executable {
	
	@Override
	public final void execute(Context appContext, Intent intent, IDispatcherCallback callback) {
		LogUtil2.debug("PayModule.", "Prefetch", "begin prefetch task... ");
        // Reset before the fetch, so earlier credit state is not reused once the new config
        // arrives.
        CreditConfig.reset();
		PrefetchTask action = new PrefetchTask();
		// The fetched data goes only to PayConfig.parseConfig; the callback passed to prefetch is
		// not called here.
		action.execute(appContext, null, new IDispatcherCallback() {

            @Override
            public void onFinished(String data) {
                // parse data here
                PayConfig.parseConfig(data);
            }
        });
	}
	
}
