package com.qihoo.gamecenter.sdk.pay;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.qihoo.gamecenter.sdk.common.task.HttpAsyncTask;
import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.pay.alipay.AlipayPayment;
import com.qihoo.gamecenter.sdk.pay.alipay.AlipayPaymentCallback;
import com.qihoo.gamecenter.sdk.pay.alipay.AlipayRequestTask;
import com.qihoo.gamecenter.sdk.pay.alipay.AlipaySecurePayHelper;
import com.qihoo.gamecenter.sdk.pay.component.PayAlertDialog;
import com.qihoo.gamecenter.sdk.pay.config.CreditConfig;
import com.qihoo.gamecenter.sdk.pay.credit.BoundCard;
import com.qihoo.gamecenter.sdk.pay.creditcard.CardPayTask;
import com.qihoo.gamecenter.sdk.pay.creditcard.ConfirmPayTask;
import com.qihoo.gamecenter.sdk.pay.creditcard.CreditCardPayTask;
import com.qihoo.gamecenter.sdk.pay.creditcard.CreditPayTask;
import com.qihoo.gamecenter.sdk.pay.creditcard.GetVerifyCodeTask;
import com.qihoo.gamecenter.sdk.pay.creditcard.Mo9CreditPayTask;
import com.qihoo.gamecenter.sdk.pay.creditcard.QiHooCoinOrderTask;
import com.qihoo.gamecenter.sdk.pay.creditcard.SmsPayTask;
import com.qihoo.gamecenter.sdk.pay.creditcard.VerifyCodeTask;
import com.qihoo.gamecenter.sdk.pay.explain.PayPrefs;
import com.qihoo.gamecenter.sdk.pay.qcoin.AClosure;
import com.qihoo.gamecenter.sdk.pay.qcoin.QcoinParams;
import com.qihoo.gamecenter.sdk.pay.sms.SmsPayInfo;
import com.qihoo.gamecenter.sdk.social.plugin.PaymentStrings;

import java.util.Map;
import java.util.TreeMap;

/**
 * 按支付渠道下单并完成支付。金额取 intent 的 pay_amount(用户所选, 分), 没有时取订单的 amount。
 * extra: BANK_QUICKPAY 为 {@link #cardPayArgs} 的参数, CREDIT_MO9 为手机号,
 * 充值卡类为 {卡号, 密码, 面值}, 其余为 null。
 */
public enum PaymentManager {
    /**
     * Holds no state: the flows are static methods driven from this single instance.
     */
    INSTANCE;

    /** 支付结果 */
    public enum PayStatus {
        /**
         * As produced here: LOCERROR means the request failed or returned no result, and
         * ORDER_FAILURE means the order was rejected. FAILURE means the payment failed or the user
         * cancelled, and ONGOING means the outcome is not yet known.
         */
        SUCCESS, ONGOING, FAILURE, LOCERROR, VERIFY_NO_RETRY, ORDER_FAILURE, TOKEN_INVALID
    }

    public interface PayCallback {
        /** 开始下单 */
        void onStart();

        /** loading 为 true 时仍在等待(如已转到外部支付), 否则不再等待; message 为要告诉用户的话, 可为空 */
        default void onProgress(boolean loading, String message) {
        }

        /**
         * payres carries the order id when one exists, and "" before an order is created.
         */
        void onResult(PayStatus status, String payres, String errmsg);
    }

    /**
     * Picks a flow from channel.bankCode. extra is cast to the type that flow expects, so a
     * mismatched extra throws ClassCastException. A null or unknown code falls through to the
     * recharge-card flow.
     */
    public void startPay(Activity activity, Intent intent, PayChannel channel, Object extra, PayCallback callback) {
        // Wrapping comes first, so every flow, the 360bi one included, records a success.
        PayCallback cb = rememberSuccess(activity, channel.bankCode, callback);
        cb.onStart();
        String code = channel.bankCode;
        if ("SMS".equals(code)) {
            smsPay(activity, intent, cb);
        } else if ("BANK_QUICKPAY".equals(code)) {
            bankCardPay(activity, intent, (String[]) extra, cb);
        } else if ("CREDIT_MO9".equals(code)) {
            creditPay(activity, intent, (String) extra, cb);
        } else if ("zfb".equals(code)) {
            alipay(activity, intent, cb);
        } else if ("360bi".equals(code)) {
            // The wrapped callback reaches the coin flow through QcoinParams.
            new QiHooCoinOrderTask(activity, intent).start(new AClosure(new QcoinParams(activity, intent, cb)));
        } else {
            rechargeCardPay(activity, intent, (String[]) extra, cb);
        }
    }

    /** 银行卡快捷支付的参数: 绑定卡(bindId 非空)或新卡(卡号与手机号); ui 为统计用的界面名 */
    public static String[] cardPayArgs(BoundCard card, String cardNumber, String mobile, String amount, String ui) {
        // Layout of the 13 slots: 0 card number, 5 amount, 6 mobile (bankCardPay reads args[6]),
        // 11 ui, 12 null. The card is dereferenced for every bank field, so it must be non-null
        // even for a new card.
        return new String[] {cardNumber, card.getBankName(), card.getBankType(), card.getCardType(),
                card.getSubBankCode(), amount, mobile, card.getCardLastNo(), card.getBindId(),
                card.getChannelType(), String.valueOf(card.getMonthLimit()), ui, null};
    }

    /**
     * Example: pay_amount "" or absent falls back to the amount extra. The result is null when
     * both extras are missing.
     */
    public static String amountOf(Intent intent) {
        String amount = intent.getStringExtra("pay_amount");
        return TextUtils.isEmpty(amount) ? intent.getStringExtra("amount") : amount;
    }

    /**
     * Records a success in PayPrefs before forwarding it, so the channel is already stored when
     * the caller sees SUCCESS. All other calls pass straight through.
     */
    private static PayCallback rememberSuccess(final Activity activity, final String code, final PayCallback callback) {
        return new PayCallback() {
            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onProgress(boolean loading, String message) {
                callback.onProgress(loading, message);
            }

            @Override
            public void onResult(PayStatus status, String payres, String errmsg) {
                if (status == PayStatus.SUCCESS) {
                    PayPrefs.setPaySuccessStatus(activity, code);
                }
                callback.onResult(status, payres, errmsg);
            }
        };
    }

    private static void smsPay(Activity activity, Intent intent, final PayCallback cb) {
        // Built from all the intent's extras; getCommand supplies the request argument.
        final SmsPayInfo info = new SmsPayInfo(intent.getExtras());
        new SmsPayTask(activity, new HttpAsyncTask.ResponseCallback() {
            @Override
            public void onResponse(int errorNo, String errorMsg, Object content) {
                SmsPayTask.SmsPayResult result = (SmsPayTask.SmsPayResult) content;
                if (errorNo != 0 || result == null) {
                    cb.onResult(PayStatus.LOCERROR, "", errorMsg);
                } else if (result.isSuccess()) {
                    info.extraData = result.cpParam;
                    info.sendSms();
                    cb.onResult(PayStatus.ONGOING, result.orderId, null);
                } else {
                    cb.onResult(PayStatus.FAILURE, result.orderId, result.errorMsg);
                }
            }
        }, intent).execute(new String[] {info.getCommand()});
    }

    private static void bankCardPay(final Activity activity, final Intent intent, final String[] args, final PayCallback cb) {
        new CreditCardPayTask(activity, new HttpAsyncTask.ResponseCallback() {
            @Override
            public void onResponse(int errorNo, String errorMsg, Object content) {
                final CreditCardPayTask.CreditCardPayResult result = (CreditCardPayTask.CreditCardPayResult) content;
                // A transport failure gives LOCERROR and a rejected order gives ORDER_FAILURE.
                // Neither has an order id yet.
                if (errorNo != 0 || result == null) {
                    cb.onResult(PayStatus.LOCERROR, "", errorMsg);
                } else if (!result.isSuccess()) {
                    cb.onResult(PayStatus.ORDER_FAILURE, "", result.errorMsg);
                } else if (result.needSendSms == 1 || result.needCardPwd == 1) {
                    final String mobile = args[6];
                    askCode(activity, result.needSendSms == 1, result.needCardPwd == 1, new CodeAsker() {
                        @Override
                        public void resend() {
                            new VerifyCodeTask(activity, intent, null).execute(new String[] {result.orderId, mobile});
                        }

                        @Override
                        public void submit(String smsCode, String cardPwd) {
                            confirmBankPay(activity, intent, result.orderId, smsCode, cardPwd, cb);
                        }
                    }, cb);
                    // The first code is requested automatically only when the server hasn't sent
                    // one already. The dialog is shown before this request goes out.
                    if (result.needSendSms == 1 && !result.isSmsSent()) {
                        new VerifyCodeTask(activity, intent, null).execute(new String[] {result.orderId, mobile});
                    }
                } else {
                    // No further verification is needed, so it goes straight to the status query.
                    queryBankPayStatus(activity, intent, result.orderId, cb);
                }
            }
        }, intent).execute(args);
    }

    private static void confirmBankPay(final Activity activity, final Intent intent, final String orderId, String smsCode,
            String cardPwd, final PayCallback cb) {
        // Signals the start again because askCode called onProgress(false) while the user was
        // typing.
        cb.onStart();
        new ConfirmPayTask(activity, intent, new HttpAsyncTask.ResponseCallback() {
            @Override
            public void onResponse(int errorNo, String errorMsg, Object content) {
                ConfirmPayTask.ConfirmResult result = (ConfirmPayTask.ConfirmResult) content;
                if (errorNo != 0 || result == null) {
                    cb.onResult(PayStatus.LOCERROR, orderId, errorMsg);
                } else if (result.errorCode != 0) {
                    cb.onResult(PayStatus.FAILURE, orderId, result.errorMsg);
                } else {
                    queryBankPayStatus(activity, intent, orderId, cb);
                }
            }
        }).execute(new String[] {orderId, smsCode, cardPwd});
    }

    /** 支付状态: 0 已支付, 2 处理中, 其它为未成功 */
    private static void queryBankPayStatus(Activity activity, Intent intent, final String orderId, final PayCallback cb) {
        CreditConfig.queryBindCards(activity, intent.getStringExtra("qihoo_user_id"), intent.getStringExtra("access_token"),
                orderId, new CreditConfig.ResultCallback() {
                    @Override
                    public void onResult(int errorCode, String errorMsg) {
                        // Example: 0 gives SUCCESS, 2 gives ONGOING, and any other code, such as
                        // 5, gives FAILURE.
                        cb.onResult(errorCode == 0 ? PayStatus.SUCCESS : errorCode == 2 ? PayStatus.ONGOING : PayStatus.FAILURE,
                                orderId, errorMsg);
                    }
                });
    }

    private static void creditPay(final Activity activity, final Intent intent, final String mobile, final PayCallback cb) {
        new CreditPayTask(activity, new HttpAsyncTask.ResponseCallback() {
            @Override
            public void onResponse(int errorNo, String errorMsg, Object content) {
                final CreditPayTask.CreditPayResult result = (CreditPayTask.CreditPayResult) content;
                if (errorNo != 0 || result == null) {
                    cb.onResult(PayStatus.LOCERROR, "", errorMsg);
                } else if (result.errorCode != 0) {
                    cb.onResult(PayStatus.ORDER_FAILURE, "", result.error);
                } else {
                    // This flow always asks for an SMS code only, with no card password.
                    askCode(activity, true, false, new CodeAsker() {
                        @Override
                        public void resend() {
                            new GetVerifyCodeTask(activity, intent, null).execute(
                                    new String[] {result.innerTradeCode, result.orderId, mobile, result.orderId});
                        }

                        @Override
                        public void submit(String pin, String cardPwd) {
                            // The password argument is not passed on because the dialog was built
                            // without that field.
                            confirmCreditPay(activity, intent, result, pin, cb);
                        }
                    }, cb);
                }
            }
        }, intent).execute(new String[] {amountOf(intent), mobile, "1"});
    }

    private static void confirmCreditPay(Activity activity, Intent intent, final CreditPayTask.CreditPayResult order, String pin,
            final PayCallback cb) {
        cb.onStart();
        new Mo9CreditPayTask(activity, new HttpAsyncTask.ResponseCallback() {
            @Override
            public void onResponse(int errorNo, String errorMsg, Object content) {
                Mo9CreditPayTask.Mo9CreditPayResult result = (Mo9CreditPayTask.Mo9CreditPayResult) content;
                if (errorNo != 0 || result == null) {
                    cb.onResult(PayStatus.LOCERROR, order.orderId, errorMsg);
                } else {
                    // There is no pending state here: errorCode 0 is SUCCESS and anything else is
                    // FAILURE.
                    cb.onResult(result.errorCode == 0 ? PayStatus.SUCCESS : PayStatus.FAILURE, order.orderId, result.errorMsg);
                }
            }
        }).execute(new String[] {intent.getStringExtra("qihoo_user_id"), intent.getStringExtra("access_token"), order.orderId,
                order.innerTradeCode, pin});
    }

    private static void alipay(Activity activity, Intent intent, PayCallback cb) {
        AlipaySecurePayHelper helper = new AlipaySecurePayHelper(activity, cb);
        // When the helper reports false, this method stops without reporting a result itself. The
        // helper was given the callback.
        if (!helper.checkAndInstall()) {
            return;
        }
        AlipayPayment payment = new AlipayPayment();
        payment.activity = activity;
        payment.callback = cb;
        // params is a TreeMap, so the keys are iterated in sorted order; bank_code is added after
        // the common fields.
        Map<String, String> params = orderParams(activity, intent);
        params.put("bank_code", "zfb");
        new AlipayRequestTask(activity, new AlipayPaymentCallback(payment), helper).execute(
                "https://pay.example/internal/mobile_pay.json?" + AppInfo.buildSignedQuery(params, AppInfo.getSignKey(activity)));
    }

    private static void rechargeCardPay(Activity activity, Intent intent, String[] card, final PayCallback cb) {
        new CardPayTask(activity, new HttpAsyncTask.ResponseCallback() {
            @Override
            public void onResponse(int errorNo, String errorMsg, Object content) {
                CardPayTask.CardPayResult result = (CardPayTask.CardPayResult) content;
                if (errorNo != 0 || result == null) {
                    cb.onResult(PayStatus.LOCERROR, "", errorMsg);
                } else if (result.isSuccess()) {
                    cb.onResult(PayStatus.ONGOING, result.getOrderId(),
                            PaymentStrings.getString(PaymentStrings.StringKey.order_submitted_query_record_later));
                } else {
                    cb.onResult(PayStatus.FAILURE, result.getOrderId(), result.getMessage());
                }
            }
        }, intent).execute(card);
    }

    /** 订单的公共参数 */
    private static Map<String, String> orderParams(Activity activity, Intent intent) {
        // The TreeMap keeps keys sorted. A missing extra is stored as a null value rather than
        // being left out.
        Map<String, String> params = new TreeMap<String, String>();
        params.put("app_key", AppInfo.getAppKey(activity));
        params.put("pay_mode", "21");
        params.put("platform_id", "2");
        params.put("notify_uri", intent.getStringExtra("notify_uri"));
        params.put("product_id", intent.getStringExtra("product_id"));
        params.put("product_name", intent.getStringExtra("product_name"));
        params.put("amount", amountOf(intent));
        params.put("app_uname", intent.getStringExtra("app_user_name"));
        params.put("app_uid", intent.getStringExtra("app_user_id"));
        params.put("app_ext1", intent.getStringExtra("app_ext_1"));
        params.put("app_ext2", intent.getStringExtra("app_ext_2"));
        params.put("user_id", intent.getStringExtra("qihoo_user_id"));
        params.put("sign_type", "md5");
        params.put("sign_attr", "1");
        params.put("app_order_id", intent.getStringExtra("app_order_id"));
        params.put("access_token", intent.getStringExtra("access_token"));
        params.put("src", AppInfo.getSource(activity));
        return params;
    }

    /**
     * resend asks for a new SMS code. submit receives the trimmed text of both inputs, even when
     * one of them was not shown.
     */
    private interface CodeAsker {
        void resend();

        void submit(String code, String cardPwd);
    }

    /** 输入短信验证码(及银行卡密码)的对话框; 取消即支付取消 */
    private static void askCode(Activity activity, boolean smsCode, boolean cardPwd, final CodeAsker asker, final PayCallback cb) {
        // Tells the caller to stop waiting while the user types.
        cb.onProgress(false, null);
        LinearLayout form = new LinearLayout(activity);
        form.setOrientation(LinearLayout.VERTICAL);
        int padding = AppInfo.dipToPx(activity, 10);
        form.setPadding(padding, padding, padding, padding);
        final EditText codeInput = new EditText(activity);
        codeInput.setHint("短信验证码");
        codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Created even when it is not added, so submit can always read it; a hidden field yields
        // "".
        final EditText pwdInput = new EditText(activity);
        pwdInput.setHint("银行卡密码");
        pwdInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        if (smsCode) {
            form.addView(codeInput);
            Button resend = new Button(activity);
            resend.setText("重新获取验证码");
            resend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    asker.resend();
                }
            });
            form.addView(resend);
        }
        if (cardPwd) {
            form.addView(pwdInput);
        }
        PayAlertDialog dialog = new PayAlertDialog(activity);
        dialog.initView();
        // When both inputs are shown, the title asks for the verification code.
        dialog.setTitle(smsCode ? "请输入验证码" : "请输入银行卡密码");
        dialog.setContentView(form, -1, -2);
        dialog.setNegativeButton(PaymentStrings.getString(PaymentStrings.StringKey.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling reports FAILURE with the pay-cancel message and no order id.
                cb.onResult(PayStatus.FAILURE, "", PaymentStrings.getString(PaymentStrings.StringKey.pay_cancel));
            }
        }, -1073741759, -1073741758);
        dialog.setPositiveButton(PaymentStrings.getString(PaymentStrings.StringKey.confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                asker.submit(codeInput.getText().toString().trim(), pwdInput.getText().toString().trim());
            }
        }, -1073741746, -1073741744);
        // Made non-cancelable, so the dialog is left through its buttons, each of which moves the
        // flow on.
        dialog.setCancelable(false);
        dialog.show();
    }
}
