/*
 * Handles the server reply to an Alipay order request. On a good reply it starts the secure payer
 * with the returned pay data and the payment's handler. Otherwise it reports an order, token or
 * local error to the payment's callback and logs a failure event. Every path uses
 * payment.callback, so it must be set first.
 */
package com.qihoo.gamecenter.sdk.pay.alipay;

import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.social.plugin.PaymentStrings;
import com.qihoo.gamecenter.sdk.common.stats.PayStats;
import com.qihoo.gamecenter.sdk.common.task.CancelableCallback;
import com.qihoo.gamecenter.sdk.pay.PaymentManager;
import com.qihoo.stat.QHStatDo;

import org.json.JSONObject;

public final class AlipayPaymentCallback extends CancelableCallback {

    final AlipayPayment payment;

    public AlipayPaymentCallback(AlipayPayment payment) {
        this.payment = payment;
    }

    @Override
    public final void onResult(int errorCode, String errorMsg, JSONObject content) {
        // A nonzero errorCode means the request itself failed, so the reply body is not read.
        if (errorCode != 0) {
            this.payment.callback.onResult(PaymentManager.PayStatus.LOCERROR, "", errorMsg);
            QHStatDo.event("360sdk_alipay_fail", PayStats.buildReasonMap(errorMsg));
            return;
        }
        // With no content, error_code stays at Integer.MAX_VALUE, which matches none of the listed
        // codes, so the reply ends in the generic order failure.
        int error_code = Integer.MAX_VALUE;
        String error = "";
        if (content != null) {
            // optInt returns 0 when error_code is absent, so a body without it takes the success
            // branch.
            error_code = content.optInt("error_code");
            error = content.optString("error");
        }

        if (error_code == 0) {
            String code = content.optString("code");
            String paydata = content.optString("paydata");
            // Payment starts only when code is "success" and paydata is non-empty.
            if (("success".equals(code)) && (!TextUtils.isEmpty(paydata))) {
                QiHooPayMobileSecurePayer payer = new QiHooPayMobileSecurePayer();
                // onProgress(true) reports that payment started, and false reports a
                // pay-in-progress message; the final result arrives later through the handler.
                boolean flag = payer.pay(paydata, payment.handler, payment.activity);
                if (flag) {
                    payment.callback.onProgress(true, "");
                } else {
                    payment.callback.onProgress(false,
                            PaymentStrings.getString(PaymentStrings.StringKey.pay_on_going));
                }
            } else {
                QHStatDo.event("360sdk_alipay_fail", PayStats.buildReasonMap(error_code + ":" + error));
                payment.callback.onResult(PaymentManager.PayStatus.ORDER_FAILURE, "",
                        PaymentStrings.getString(PaymentStrings.StringKey.order_num_achieve_fail));
            }
        } else {
            QHStatDo.event("360sdk_alipay_fail", PayStats.buildReasonMap(error_code + ":" + error));
            // Codes 400 and 4009909 show the server's own error text, while 4010201 and 4010202
            // ask the user to log in again.
            if ((error_code == 400) || (error_code == 4009909)) {
                payment.callback.onResult(PaymentManager.PayStatus.ORDER_FAILURE, "",
                        content.optString("error"));
            } else if ((error_code == 4010201) || (error_code == 4010202)) {
                payment.callback.onResult(PaymentManager.PayStatus.TOKEN_INVALID, "", "登录已失效,请重新登录");
            } else {
                payment.callback.onResult(PaymentManager.PayStatus.ORDER_FAILURE, "",
                        PaymentStrings.getString(PaymentStrings.StringKey.order_num_achieve_fail));
            }
        }
    }
}
