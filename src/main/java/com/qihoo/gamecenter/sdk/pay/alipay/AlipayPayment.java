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
        public final void handleMessage(Message paramMessage) {
            switch (paramMessage.what) {
                case 1:
                    String str1 = null;
                    String str2 = (String) paramMessage.obj;
                    LogUtil2.debug("PayModule.", "QiHooPayAlipay", str2);
                    String str3;
                    boolean bool = false;
                    // Read resultStatus, out_trade_no and success from the Alipay result string
                    try {
                        int i = str2.indexOf("resultStatus={");
                        if (i >= 0) {
                            String str4 = "resultStatus={";
                            int j = i + str4.length();
                            int k = str2.indexOf("};", j);
                            str3 = str2.substring(j, k);
                        } else {
                            str3 = "resultStatus={";
                        }
                        int m = str2.indexOf("out_trade_no=\"");
                        if (m >= 0) {
                            String str8 = "out_trade_no=\"";
                            int i1 = m + str8.length();
                            int i2 = str2.indexOf("\"", i1);
                            str1 = str2.substring(i1, i2);
                        }
                        int n = str2.indexOf("success=\"");
                        String str5;
                        if (n >= 0) {
                            String str6 = "success=\"";
                            int i3 = n + str6.length();
                            int i4 = str2.indexOf("\"", i3);
                            str5 = str2.substring(i3, i4);
                        } else {
                            str5 = "success=\"";
                        }
                        if ((str3.equals("9000")) && (str5.equalsIgnoreCase("true"))) {
                            bool = true;
                        }
                    } catch (Exception localException) {
                        LogUtil2.error("PayModule.", "QiHooPayAlipay", localException.toString());
                        str1 = null;
                    }
                    LogUtil2.debug("PayModule.", "QiHooPayAlipay", "isSuccess = ", Boolean.valueOf(bool));
                    LogUtil2.debug("PayModule.", "QiHooPayAlipay", "tradeNo = ", str1);
                    if (AlipayPayment.this.listener != null) {
                        PaymentListener localPaymentListener = AlipayPayment.this.listener;
                        Boolean localBoolean = Boolean.valueOf(bool);
                    }
                    if (AlipayPayment.this.callback != null) {
                        if (bool) {
                            AlipayPayment.this.callback.onResult(PaymentManager.PayStatus.SUCCESS, str1, "支付成功");
                        } else {
                            AlipayPayment.this.callback.onResult(PaymentManager.PayStatus.FAILURE, str1,
                                    PaymentStrings.getString(PaymentStrings.StringKey.retry_for_recharge_order));
                        }
                    }
                    if (bool) {
                        QHStatDo.event("360sdk_alipay_success", PayStats.getPayStats(AlipayPayment.this.activity));
                        break;
                    }
                    QHStatDo.event("360sdk_alipay_fail", PayStats.buildReasonMap("tradeNo:" + str1));
                    break;
                default:
                    break;
            }
        }
    };
}
