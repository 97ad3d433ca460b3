/*
 * Turns the result text from an Alipay payment into a status for the PaymentManager callback and a
 * stats event. The handler is built with the no-argument Handler constructor, so it is tied to the
 * looper of the thread that creates this object. It takes messages whose what is 1 and whose obj
 * is the result string. AlipayPaymentCallback gives this handler and the activity to the secure
 * payer. activity and callback should be set before a result arrives, since the handler reads
 * both.
 */
package com.qihoo.gamecenter.sdk.pay.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.qihoo.gamecenter.sdk.social.plugin.PaymentStrings;
import com.qihoo.gamecenter.sdk.common.stats.PayStats;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.pay.PaymentManager;
import com.qihoo.gamecenter.sdk.pay.callback.PaymentListener;
import com.qihoo.stat.QHStatDo;

public final class AlipayPayment {
    public Activity activity;
    public PaymentManager.PayCallback callback;
    PaymentListener listener;
    Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message message) {
            // Only message code 1 is handled; every other code is ignored.
            switch (message.what) {
                case 1:
                    String tradeNo = null;
                    String result = (String) message.obj;
                    LogUtil2.debug("PayModule.", "QiHooPayAlipay", result);
                    String resultStatus;
                    boolean isSuccess = false;
                    // Read resultStatus, out_trade_no and success from the Alipay result string
                    try {
                        // For a result such as resultStatus={9000};...success="true"..., the text
                        // between "resultStatus={" and the next "};" gives "9000". If the key is
                        // missing, the marker text itself is stored, and that can never equal
                        // "9000".
                        int statusStart = result.indexOf("resultStatus={");
                        if (statusStart >= 0) {
                            int statusValueStart = statusStart + "resultStatus={".length();
                            // If no "};" follows, indexOf gives -1 and substring throws; the catch
                            // below then leaves the payment marked as failed.
                            int statusValueEnd = result.indexOf("};", statusValueStart);
                            resultStatus = result.substring(statusValueStart, statusValueEnd);
                        } else {
                            resultStatus = "resultStatus={";
                        }
                        // The trade number is the text between out_trade_no=" and the next quote;
                        // it stays null when the key is absent.
                        int tradeNoStart = result.indexOf("out_trade_no=\"");
                        if (tradeNoStart >= 0) {
                            int tradeNoValueStart = tradeNoStart + "out_trade_no=\"".length();
                            int tradeNoValueEnd = result.indexOf("\"", tradeNoValueStart);
                            tradeNo = result.substring(tradeNoValueStart, tradeNoValueEnd);
                        }
                        int successStart = result.indexOf("success=\"");
                        String success;
                        if (successStart >= 0) {
                            int successValueStart = successStart + "success=\"".length();
                            int successValueEnd = result.indexOf("\"", successValueStart);
                            success = result.substring(successValueStart, successValueEnd);
                        } else {
                            // As with resultStatus, a missing key leaves a value that can never
                            // equal "true".
                            success = "success=\"";
                        }
                        // Success needs both status 9000 and success="true", ignoring case;
                        // anything else, including a parse error, counts as failure.
                        if ((resultStatus.equals("9000")) && (success.equalsIgnoreCase("true"))) {
                            isSuccess = true;
                        }
                    } catch (Exception exception) {
                        // Any parse error also clears the trade number, so the failure callback
                        // and event carry null.
                        LogUtil2.error("PayModule.", "QiHooPayAlipay", exception.toString());
                        tradeNo = null;
                    }
                    LogUtil2.debug("PayModule.", "QiHooPayAlipay", "isSuccess = ", Boolean.valueOf(isSuccess));
                    LogUtil2.debug("PayModule.", "QiHooPayAlipay", "tradeNo = ", tradeNo);
                    if (AlipayPayment.this.listener != null) {
                        PaymentListener paymentListener = AlipayPayment.this.listener;
                        Boolean succeeded = Boolean.valueOf(isSuccess);
                    }
                    if (AlipayPayment.this.callback != null) {
                        // The trade number is passed for both outcomes; on failure the message
                        // asks the user to retry the recharge order.
                        if (isSuccess) {
                            AlipayPayment.this.callback.onResult(PaymentManager.PayStatus.SUCCESS, tradeNo, "支付成功");
                        } else {
                            AlipayPayment.this.callback.onResult(PaymentManager.PayStatus.FAILURE, tradeNo,
                                    PaymentStrings.getString(PaymentStrings.StringKey.retry_for_recharge_order));
                        }
                    }
                    // Success logs stats built from the activity; failure logs the trade number as
                    // the reason.
                    if (isSuccess) {
                        QHStatDo.event("360sdk_alipay_success", PayStats.getPayStats(AlipayPayment.this.activity));
                        break;
                    }
                    QHStatDo.event("360sdk_alipay_fail", PayStats.buildReasonMap("tradeNo:" + tradeNo));
                    break;
                default:
                    break;
            }
        }
    };
}
