/*
 * Stand-in for the secure payer of the Alipay app (com.alipay.android.app), which takes an order's
 * pay data, lets the user pay in the Alipay app and hands the result string to the caller's handler
 * (message what = 1). A billing service is not rebuilt: this one never takes money, so every order
 * comes back unpaid (resultStatus 4000, success="false"), with the order's own out_trade_no.
 */
package com.qihoo.gamecenter.sdk.pay.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

public final class QiHooPayMobileSecurePayer {

    /** Starts the payment; true when the result will come to the handler. */
    public boolean pay(String payData, Handler handler, Activity activity) {
        if (payData == null || handler == null || activity == null || activity.isFinishing()) {
            return false;
        }
        Message message = handler.obtainMessage(1, "resultStatus={4000};memo={unpaid};result={" + payData
                + "&success=\"false\"}");
        handler.sendMessage(message);
        return true;
    }
}
