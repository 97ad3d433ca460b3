/*
 * Shows the outcome of a payment as a sheet that cannot be cancelled, with a coloured title, a
 * message, an order summary and action buttons. showPayResult is the entry point: it maps the pay
 * status to a result code and a title, builds the view by calling init and then createViews,
 * attaches a listener and shows it. The listener turns 65285 into a host callback with resultCode
 * and ends the activity, forwards 65286 to the caller's otherPay listener, and opens customer
 * service on 65294. For final outcomes the other-methods button is swapped for the return-to-game
 * button.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.pay.PaymentManager;
import com.qihoo.gamecenter.sdk.pay.component.PayBaseView;
import com.qihoo.gamecenter.sdk.pay.component.PayFloatFixAmount;
import com.qihoo.gamecenter.sdk.pay.explain.PayEventListener;
import com.qihoo.gamecenter.sdk.pay.explain.PayHelper;
import com.qihoo.gamecenter.sdk.pay.res.DrawableLoader;

/**
 * 支付结果页(channel 为所用支付渠道): 结果标题与说明, 未成功时可换其它支付方式(65286), 返回游戏(65285), 联系客服(65294)
 */
public final class PayResultView extends PayBaseView {
    private String summary;
    private TextView titleView;
    private TextView messageView;
    private Button otherPayButton;
    private Button finishButton;
    /**
     * Sent to the host on return; it stays 1 until showResult sets it.
     */
    private int resultCode = 1;

    public PayResultView(Activity activity, Intent intent, String channel) {
        super(activity, intent);
    }

    /** 结果页的订单摘要: 商品与金额 */
    public void init() {
        // Must run before createViews, because createContentView copies summary into its text
        // view.
        summary = "商品：" + intent.getStringExtra("product_name") + "  金额："
                + PayFloatFixAmount.formatYuan(AppInfo.parseAmount(PaymentManager.amountOf(intent))) + "元";
    }

    public int getResultCode() {
        return resultCode;
    }

    @Override
    protected View createContentView(int payMode) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(context);
        titleView.setTextSize(18);
        titleView.setGravity(Gravity.CENTER);
        layout.addView(titleView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        messageView = new TextView(context);
        messageView.setTextColor(0xFF666666);
        messageView.setPadding(0, AppInfo.dipToPx(context, 8), 0, AppInfo.dipToPx(context, 8));
        layout.addView(messageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        TextView summaryView = new TextView(context);
        summaryView.setTextColor(0xFF999999);
        summaryView.setText(summary);
        layout.addView(summaryView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        otherPayButton = new Button(context);
        otherPayButton.setText("其它支付方式");
        DrawableLoader.setStateBackground(otherPayButton, -1073741759, -1073741758, 0);
        otherPayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order amount from the amount extra goes along as the event's parameter.
                fire(65286, v, AppInfo.parseAmount(intent.getStringExtra("amount")));
            }
        });
        layout.addView(otherPayButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppInfo.dipToPx(context, 40)));
        finishButton = new Button(context);
        finishButton.setText("返回游戏");
        // Hidden until showResultButton is called, which happens only for final outcomes.
        finishButton.setVisibility(View.GONE);
        DrawableLoader.setStateBackground(finishButton, -1073741746, -1073741744, -1073741745);
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fire(65285, v);
            }
        });
        layout.addView(finishButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppInfo.dipToPx(context, 40)));
        TextView service = new TextView(context);
        service.setText("支付遇到问题？联系客服");
        service.setTextColor(0xFF3D7DD9);
        service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Boolean.TRUE is sent with the event, but the 65294 handler in showPayResult does
                // not read params.
                fire(65294, v, Boolean.TRUE);
            }
        });
        layout.addView(service);
        return layout;
    }

    /** 最终结果: 不再提供其它支付方式 */
    public void showResultView() {
        // This method needs createViews to have run, and so do showResult and showResultButton.
        otherPayButton.setVisibility(View.GONE);
    }

    public void showResult(int code, String title, String message) {
        resultCode = code;
        titleView.setText(title);
        // Green for success, orange for in-progress, red for every other code.
        titleView.setTextColor(code == 0 ? 0xFF2E9E3E : code == -2 ? 0xFFFF8A00 : 0xFFE53935);
        messageView.setText(message);
    }

    public void showResultButton() {
        finishButton.setVisibility(View.VISIBLE);
    }

    /**
     * 显示渠道支付的结果。关闭或返回游戏时把结果码交给宿主并结束界面; 未成功时换其它支付方式交给 otherPay
     */
    public static PayResultView showPayResult(final Activity activity, final Intent intent, String channel,
            PaymentManager.PayStatus status, String message, final PayEventListener otherPay) {
        int code;
        String title;
        // SUCCESS maps to 0, ONGOING to -2, TOKEN_INVALID to 4010201 and anything else to 1; the
        // code is later passed to the host.
        if (status == PaymentManager.PayStatus.SUCCESS) {
            code = 0;
            title = "支付成功";
        } else if (status == PaymentManager.PayStatus.ONGOING) {
            code = -2;
            title = "支付处理中";
        } else if (status == PaymentManager.PayStatus.TOKEN_INVALID) {
            code = 4010201;
            title = "登录已失效";
        } else {
            code = 1;
            title = "支付失败";
        }
        final PayResultView view = new PayResultView(activity, intent, channel);
        view.init();
        // Because the sheet cannot be cancelled, the user leaves through its buttons; after a
        // plain failure the return button stays hidden.
        view.setCancelable(false);
        // init comes first, because the content view reads summary while it is being built.
        view.createViews();
        view.setListener(new PayEventListener() {
            @Override
            public void handleEvent(int eventCode, View source, Object... params) {
                if (eventCode == 65285) {
                    // resultCode is read when the button is clicked, so it holds the code that
                    // showResult set below.
                    view.dismiss();
                    ((ActivityCallback) activity).execCallback(PayHelper.buildResultJson(view.resultCode));
                    activity.finish();
                } else if (eventCode == 65286) {
                    view.dismiss();
                    // With a null otherPay, as passed by PayCenter, this button only closes the
                    // sheet.
                    if (otherPay != null) {
                        otherPay.handleEvent(65286, source, params);
                    }
                } else if (eventCode == 65294) {
                    PayHelper.startCustomerService(activity, intent, "2");
                }
            }
        });
        // Example: ONGOING gives -2, an orange title, and leaves only the return and customer
        // service actions.
        if (code == 0 || code == -2 || code == 4010201) {
            view.showResultView();
            view.showResultButton();
        }
        // A null message becomes empty text.
        view.showResult(code, title, message == null ? "" : message);
        view.show(AppInfo.dipToPx(activity, 320));
        return view;
    }
}
