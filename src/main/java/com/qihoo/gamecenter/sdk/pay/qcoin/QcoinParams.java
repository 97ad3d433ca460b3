/*
 * Bundles the activity, launch intent and payment callback that AClosure needs; callback has
 * package access, so it is read only from this package.
 */
package com.qihoo.gamecenter.sdk.pay.qcoin;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.pay.PaymentManager;

public final class QcoinParams {
    public Activity activity;
    PaymentManager.PayCallback callback;
    public Intent intent;

    public QcoinParams(Activity activity, Intent intent, PaymentManager.PayCallback callback) {
        this.intent = intent;
        this.activity = activity;
        this.callback = callback;
    }
}
