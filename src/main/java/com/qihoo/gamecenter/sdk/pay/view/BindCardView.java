/*
 * Shows a floating sheet that lists the user's active bound cards and pays the order amount with
 * the one chosen. The constructor installs its own listener on the base class and routes every
 * event code to onEvent. setListener is overridden to store the caller's listener separately, so a
 * caller cannot replace that routing. Code 65285 cancels and finishes the activity, 65291 starts a
 * card payment, and 65286 is handed to the caller's listener. After a local payment error the
 * sheet is shown again with a rebuilt card list; any other outcome goes to PayResultView, which
 * receives the same caller listener.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.pay.PayChannel;
import com.qihoo.gamecenter.sdk.pay.PaymentManager;
import com.qihoo.gamecenter.sdk.pay.component.LoadingDialogHelper;
import com.qihoo.gamecenter.sdk.pay.component.PayBaseView;
import com.qihoo.gamecenter.sdk.pay.component.PayFloatFixAmount;
import com.qihoo.gamecenter.sdk.pay.config.CreditConfig;
import com.qihoo.gamecenter.sdk.pay.credit.BoundCard;
import com.qihoo.gamecenter.sdk.pay.explain.PayEventListener;
import com.qihoo.gamecenter.sdk.pay.explain.PayHelper;
import com.qihoo.gamecenter.sdk.pay.res.DrawableLoader;
import com.qihoo.gamecenter.sdk.social.plugin.PaymentStrings;

import java.util.ArrayList;

/**
 * 已绑定银行卡的快捷支付浮层: 选一张已激活的卡付款; 也可换其它支付方式(65286, 参数为金额),
 * 关闭即取消支付
 */
public final class BindCardView extends PayBaseView {
    /** 65281 竖屏, 65282 横屏 */
    public int orientation;
    /**
     * Assigned in createContentView; show() uses its null state so the views are built only on the
     * first call.
     */
    public ContentView contentView;
    private final PayChannel channel;
    /**
     * The caller's listener: it receives 65286 with the amount and is passed on to the result
     * page. When it is null, 65286 only dismisses the sheet.
     */
    private PayEventListener outerListener;

    public BindCardView(Activity activity, Intent intent, PayChannel channel) {
        super(activity, intent);
        this.channel = channel;
        // super.setListener is required here, because this class's own setListener only records
        // the outer listener.
        super.setListener(new PayEventListener() {
            @Override
            public void handleEvent(int eventCode, View source, Object... params) {
                onEvent(eventCode, source);
            }
        });
    }

    @Override
    public void setListener(PayEventListener listener) {
        outerListener = listener;
    }

    /**
     * Views are built on the first call only, but every call rebuilds the card list, including the
     * re-show after a local payment error, before passing 320 dp converted to pixels to the base
     * show.
     */
    public void show() {
        if (contentView == null) {
            // orientation must be set before the first show, since it is applied only here.
            setPayMode(orientation);
            createViews();
        }
        contentView.refresh();
        show(AppInfo.dipToPx(activity, 320));
    }

    @Override
    protected View createContentView(int payMode) {
        contentView = new ContentView();
        return contentView;
    }

    /**
     * Read again on each call rather than cached, so the amount view, the payment intent and the
     * 65286 event all take the same amount extra.
     */
    private long amount() {
        return AppInfo.parseAmount(intent.getStringExtra("amount"));
    }

    private void onEvent(int eventCode, View source) {
        // 65285 is a cancel: the host receives -1 before the activity finishes.
        if (eventCode == 65285) {
            dismiss();
            ((ActivityCallback) activity).execCallback(PayHelper.buildResultJson(-1));
            activity.finish();
        } else if (eventCode == 65286) {
            dismiss();
            if (outerListener != null) {
                outerListener.handleEvent(65286, source, Long.valueOf(amount()));
            }
        } else if (eventCode == 65291) {
            BoundCard card = contentView.selectedCard();
            if (card != null) {
                pay(card);
            }
        } else if (eventCode == 65294) {
            PayHelper.startCustomerService(activity, intent, "0");
        }
    }

    /**
     * Dismisses the sheet first, then pays with a copy of the launching intent that carries
     * pay_amount, so the original intent stays unchanged for a later re-show or for the result
     * page.
     */
    private void pay(BoundCard card) {
        dismiss();
        Intent payIntent = new Intent(intent);
        payIntent.putExtra("pay_amount", String.valueOf(amount()));
        PaymentManager.INSTANCE.startPay(activity, payIntent, channel,
                PaymentManager.cardPayArgs(card, card.getCardNumber(), card.getCardPhone(), String.valueOf(amount()), "2"),
                new PaymentManager.PayCallback() {
                    @Override
                    public void onStart() {
                        LoadingDialogHelper.INSTANCE.show(activity, PaymentStrings.getString(PaymentStrings.StringKey.pay_on_going));
                    }

                    @Override
                    public void onProgress(boolean loading, String message) {
                        // The loading dialog closes only once progress reports that loading has
                        // stopped; any message is ignored here.
                        if (!loading) {
                            LoadingDialogHelper.INSTANCE.dismiss();
                        }
                    }

                    @Override
                    public void onResult(PaymentManager.PayStatus status, String payres, String errmsg) {
                        LoadingDialogHelper.INSTANCE.dismiss();
                        // A local error returns the user to the card sheet through show(), which
                        // also refreshes the card list; no result page appears.
                        if (status == PaymentManager.PayStatus.LOCERROR) {
                            ToastUtil.showToast(activity, errmsg, Toast.LENGTH_SHORT);
                            show();
                            return;
                        }
                        // Every other status opens the result page with outerListener, so its
                        // other-methods button reaches the same caller as this sheet's button.
                        PayResultView.showPayResult(activity, intent, channel.bankCode, status, errmsg, outerListener);
                    }
                });
    }

    /** 金额、可选的已激活银行卡、支付按钮与换其它支付方式 */
    public final class ContentView extends LinearLayout {
        /**
         * Radio button ids run from 1 to n, so id k stands for cards.get(k - 1).
         */
        private final RadioGroup cardGroup;
        /**
         * Kept parallel to cardGroup's buttons: index i holds the card of the button whose id is i
         * + 1.
         */
        private final ArrayList<BoundCard> cards = new ArrayList<BoundCard>();

        ContentView() {
            super(activity);
            setOrientation(VERTICAL);
            PayFloatFixAmount amountView = new PayFloatFixAmount(activity);
            amountView.init();
            amountView.setAmount(amount());
            // Events from the amount view are passed on through fire unchanged, params included.
            amountView.setListener(new PayEventListener() {
                @Override
                public void handleEvent(int eventCode, View source, Object... params) {
                    fire(eventCode, source, params);
                }
            });
            addView(amountView);
            TextView label = new TextView(activity);
            label.setText("选择银行卡：");
            label.setTextColor(0xFF666666);
            addView(label);
            cardGroup = new RadioGroup(activity);
            addView(cardGroup);
            Button payButton = new Button(activity);
            payButton.setText(channel.actionText == null ? "立即支付" : channel.actionText);
            DrawableLoader.setStateBackground(payButton, -1073741746, -1073741744, -1073741745);
            payButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 65291 is the code that onEvent handles as paying with the selected card.
                    fire(65291, v);
                }
            });
            addView(payButton, new LayoutParams(LayoutParams.MATCH_PARENT, AppInfo.dipToPx(activity, 40)));
            TextView other = new TextView(activity);
            other.setText("其它支付方式");
            other.setTextColor(0xFF3D7DD9);
            other.setPadding(0, AppInfo.dipToPx(activity, 8), 0, 0);
            other.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    fire(65286, v);
                }
            });
            addView(other);
        }

        /** 按 CreditConfig 中的已绑定卡重排, 只列已激活的卡 */
        public void refresh() {
            // The checked id is remembered by position, not by card, before the group is emptied.
            int checked = cardGroup.getCheckedRadioButtonId();
            cardGroup.clearCheck();
            cards.clear();
            cardGroup.removeAllViews();
            for (Object item : CreditConfig.getBindCards()) {
                BoundCard card = (BoundCard) item;
                if (!card.isActive()) {
                    continue;
                }
                RadioButton button = new RadioButton(activity);
                button.setId(cards.size() + 1);
                button.setText(card.getBankName() + " " + card.getCardTypeName() + " 尾号" + card.getCardLastNo());
                cardGroup.addView(button);
                cards.add(card);
            }
            if (!cards.isEmpty()) {
                // Example: if button 3 was checked and only two active cards remain, 3 is out of
                // range and button 1 is checked instead; with no active cards, nothing is checked.
                cardGroup.check(checked > 0 && checked <= cards.size() ? checked : 1);
            }
        }

        BoundCard selectedCard() {
            int checked = cardGroup.getCheckedRadioButtonId();
            // getCheckedRadioButtonId gives -1 when nothing is checked, and the range test turns
            // that into null.
            return checked > 0 && checked <= cards.size() ? cards.get(checked - 1) : null;
        }
    }
}
