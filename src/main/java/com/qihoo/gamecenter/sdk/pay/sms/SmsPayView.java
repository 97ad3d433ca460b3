/*
 * Builds the SMS payment confirmation screen as one vertical LinearLayout. From top to bottom it
 * holds an amount bar, labels for the game, item and provider taken from intent extras, a
 * payment-method selector with a single SMS entry, a pay button and a version label. User actions
 * go to the listener inherited from PayBaseView as event codes. Amount-bar events pass through
 * unchanged, selector event 65295 becomes 65286 and the pay button sends 65291. switchToOtherPay
 * turns the pay button into one that sends 65286 with no view.
 */
package com.qihoo.gamecenter.sdk.pay.sms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.pay.component.PayBaseView;
import com.qihoo.gamecenter.sdk.pay.component.PayFloatFixAmount;
import com.qihoo.gamecenter.sdk.pay.component.PayPopupCreditInfo;
import com.qihoo.gamecenter.sdk.pay.explain.PayEventListener;
import com.qihoo.gamecenter.sdk.pay.res.DrawableLoader;

import java.util.ArrayList;

public final class SmsPayView extends PayBaseView {
    Button payButton;
    private PayFloatFixAmount amountView;
    private PayPopupCreditInfo creditInfoView;
    private TextView gameView;
    private TextView propView;
    private TextView tipView;
    private TextView vendorView;

    public SmsPayView(Activity activity, Intent intent) {
        super(activity, intent);
    }

    /**
     * Every label gets 2dp top padding, vertical centring and the same size and colour; only the
     * text and the bottom gap change per call.
     */
    private TextView createLabel(Context context, String text, int bottomPadding) {
        new TextView(this.context);
        TextView textView = new TextView(context);
        textView.setPadding(0, AppInfo.dipToPx(context, 2.0f), 0, AppInfo.dipToPx(context, (float) bottomPadding));
        textView.setLayoutParams(createWrapParams(LinearLayout.LayoutParams.WRAP_CONTENT));
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setText(text);
        textView.setTextColor(-10066330);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppInfo.spToPx(context, 13.3f));
        return textView;
    }

    /**
     * Width is MATCH_PARENT; the caller chooses only the height.
     */
    private static LinearLayout.LayoutParams createWrapParams(int height) {
        return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
    }

    @Override
	protected final View createContentView(int payMode) {
        // The order of the addView calls below sets the on-screen order from top to bottom.
        Context context = this.context;
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        int dp10 = AppInfo.dipToPx(context, 10.0f);
        LinearLayout.LayoutParams params = createWrapParams(LinearLayout.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = AppInfo.dipToPx(context, 5.0f);
        this.amountView = new PayFloatFixAmount(context);
        this.amountView.setLayoutParams(params);
        this.amountView.init();
        // The amount comes from the intent's amount extra, parsed by AppInfo.parseAmount.
        this.amountView.setAmount(getAmount());
        // Amount-bar events are relayed unchanged; the listener is checked for null when each
        // event arrives, not when the view is built.
        this.amountView.setListener(new PayEventListener() {
            @Override
			public final void handleEvent(int event, View view, Object... params) {
                if (SmsPayView.this.listener != null) {
                    SmsPayView.this.listener.handleEvent(event, view, params);
                }
            }
        });
        linearLayout.addView(this.amountView);
        this.tipView = createLabel(this.context, "尊敬的用户，您即将购买的是：", 2);
        linearLayout.addView(this.tipView);
        // String concatenation shows a missing extra as "null" after the prefix.
        this.gameView = createLabel(this.context, "游戏：" + this.intent.getStringExtra("app_name"), 0);
        linearLayout.addView(this.gameView);
        this.propView = createLabel(this.context, "道具：" + this.intent.getStringExtra("product_name") + " X 1", 0);
        linearLayout.addView(this.propView);
        this.vendorView = createLabel(this.context, "服务提供商：" + this.intent.getStringExtra("sms_compay_name"), 5);
        linearLayout.addView(this.vendorView);
        params = createWrapParams(LinearLayout.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = dp10;
        // Only one method is offered, so this pair is both the current item and the whole list.
        Pair smsPayTag = new Pair(Integer.valueOf(1073741866), "中国移动手机话费支付");
        ArrayList smsPayList = new ArrayList();
        smsPayList.add(smsPayTag);
        this.creditInfoView = new PayPopupCreditInfo(this.context);
        this.creditInfoView.setPayMode(payMode);
        this.creditInfoView.setTipsLabel("");
        this.creditInfoView.setCurrentInfo(smsPayTag);
        this.creditInfoView.setInfoList(smsPayList, "其它支付方式");
        this.creditInfoView.setLayoutParams(params);
        this.creditInfoView.setListener(new PayEventListener() {
            @Override
			public final void handleEvent(int event, View view, Object... params) {
                switch (event) {
                    case 65295:
                        // Missing or non-Integer params count as Integer.MAX_VALUE and pass the
                        // path > 0 test; only a zero or negative Integer stops the forward, e.g.
                        // params [0] sends nothing while an empty array forwards.
                        int path = (params == null || params.length <= 0 || !(params[0] instanceof Integer)) ? Integer.MAX_VALUE : ((Integer) params[0]).intValue();
                        if (path > 0 && SmsPayView.this.listener != null) {
                            // The selector's event is forwarded under a different code with the
                            // same view.
                            SmsPayView.this.listener.handleEvent(65286, view);
                            return;
                        }
                        return;
                    default:
                        return;
                }
            }
        });
        linearLayout.addView(this.creditInfoView);
        // The button is a fixed 40dp high with a 5dp bottom gap (dp10 / 2).
        params = createWrapParams(AppInfo.dipToPx(context, 40.0f));
        params.bottomMargin = dp10 / 2;
        this.payButton = new Button(context);
        this.payButton.setText("立即支付");
        // Two colour states: the first array matches enabled, the second, with the negated
        // attribute, matches disabled.
        this.payButton.setTextColor(new ColorStateList(new int[][]{new int[]{android.R.attr.state_enabled}, new int[]{-android.R.attr.state_enabled}}, new int[]{-1, -789517}));
        DrawableLoader.setStateBackground(this.payButton, -1073741746, -1073741744, -1073741745);
        this.payButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppInfo.spToPx(context, 14.0f));
        this.payButton.setOnClickListener(new View.OnClickListener() {
            @Override
			public final void onClick(View view) {
                if (SmsPayView.this.listener != null) {
                    // The button itself is passed as the event's view.
                    SmsPayView.this.listener.handleEvent(65291, SmsPayView.this.payButton);
                }
            }
        });
        linearLayout.addView(this.payButton, params);
        params = createWrapParams(LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView textView = new TextView(context);
        // The version text is fixed in code.
        textView.setText("版本：1.0.4");
        textView.setLayoutParams(params);
        textView.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
        textView.setTextColor(-1446932);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppInfo.spToPx(context, 13.3f));
        linearLayout.addView(textView);
        return linearLayout;
    }

    /**
     * The extra is parsed again on every call; getAmountValue only makes this public.
     */
    protected final long getAmount() {
        return AppInfo.parseAmount(this.intent.getStringExtra("amount"));
    }

    public final long getAmountValue() {
        return getAmount();
    }

    /**
     * Must run after createContentView, which sets creditInfoView and payButton.
     */
    public final void switchToOtherPay() {
        // With the selector disabled and the button enabled, switching payment method is the only
        // action left.
        this.creditInfoView.setEnabled(false);
        this.payButton.setEnabled(true);
        this.payButton.setText("其它支付方式");
        this.payButton.setTextColor(new ColorStateList(new int[][]{new int[]{android.R.attr.state_enabled}, new int[]{-android.R.attr.state_enabled}}, new int[]{-10066330, -789517}));
        DrawableLoader.setStateBackground(this.payButton, -1073741759, -1073741758, 0);
        // Replaces the earlier click listener, so the button no longer sends 65291.
        this.payButton.setOnClickListener(new View.OnClickListener() {
            @Override
			public final void onClick(View view) {
                if (SmsPayView.this.listener != null) {
                    // Forwards with a null view, unlike the selector path, which passes its own
                    // view.
                    SmsPayView.this.listener.handleEvent(65286, null);
                }
            }
        });
    }
}
