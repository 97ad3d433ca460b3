/*
 * Builds a horizontal row with a gray label, an orange amount that takes the remaining width, and
 * a blue service text. Clicking the service text passes event 65294 and the clicked view to the
 * listener, if one is set. init must run before setAmount, because amountView is created only in
 * init.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.pay.explain.PayEventListener;

import java.util.Locale;

/**
 * 固定金额的显示行: "支付金额: X元", 右侧是联系客服(65294)
 */
public final class PayFloatFixAmount extends LinearLayout {
    private TextView amountView;
    private PayEventListener listener;

    public PayFloatFixAmount(Context context) {
        super(context);
    }

    /** 分转为元的文字, 如 600 为 "6.00" */
    public static String formatYuan(long amount) {
        // Dividing by 100.0 gives a double, and Locale.US keeps the decimal point a dot whatever
        // the device locale; 1234 gives "12.34", 5 gives "0.05", -150 gives "-1.50".
        return String.format(Locale.US, "%.2f", amount / 100.0);
    }

    public void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        Context context = getContext();
        TextView label = new TextView(context);
        label.setText("支付金额：");
        label.setTextColor(0xFF666666);
        addView(label);
        amountView = new TextView(context);
        amountView.setTextColor(0xFFFF6600);
        amountView.setTextSize(18);
        // Width 0 with weight 1 makes the amount absorb the leftover width, which pushes the
        // service text to the right edge; -2 is WRAP_CONTENT height.
        addView(amountView, new LayoutParams(0, -2, 1));
        TextView service = new TextView(context);
        service.setText("联系客服");
        service.setTextColor(0xFF3D7DD9);
        service.setPadding(AppInfo.dipToPx(context, 10), 0, 0, 0);
        service.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so setListener may be called before or after
                // init; with none set, the click does nothing.
                if (listener != null) {
                    listener.handleEvent(65294, v);
                }
            }
        });
        addView(service);
    }

    public void setAmount(long amount) {
        // Calling this before init throws NullPointerException, since amountView is still null.
        amountView.setText(formatYuan(amount) + "元");
    }

    public void setListener(PayEventListener listener) {
        this.listener = listener;
    }
}
