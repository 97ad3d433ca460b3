/*
 * Shows one row of a payment history list: a summary line with product and amount, a coloured
 * status text beside it, and a detail block that stays hidden until expand. bind fills only the
 * summary row, and expand fills the details and shows them. The expanded state is read back from
 * the detail view's visibility rather than from a separate flag.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.pay.PayRecord;
import com.qihoo.gamecenter.sdk.pay.component.PayFloatFixAmount;
import com.qihoo.gamecenter.sdk.social.plugin.PaymentStrings;

/**
 * 充值记录的一行: 商品、金额与结果; 展开时另有订单号、支付方式与时间
 */
public final class PayRecordListItemView extends LinearLayout {
    private final TextView summaryView;
    private final TextView statusView;
    private final TextView detailView;

    public PayRecordListItemView(Context context, Intent intent) {
        super(context);
        setOrientation(VERTICAL);
        int padding = AppInfo.dipToPx(context, 8);
        setPadding(padding, padding, padding, padding);
        LinearLayout row = new LinearLayout(context);
        summaryView = new TextView(context);
        summaryView.setTextColor(0xFF333333);
        // Width 0 with weight 1 lets the summary take whatever width the status text leaves; -2 is
        // WRAP_CONTENT.
        row.addView(summaryView, new LayoutParams(0, -2, 1));
        statusView = new TextView(context);
        row.addView(statusView);
        addView(row);
        detailView = new TextView(context);
        detailView.setTextColor(0xFF999999);
        // Rows start collapsed.
        detailView.setVisibility(GONE);
        addView(detailView);
    }

    /**
     * bind leaves the detail block untouched, so a reused row keeps its expanded state until
     * collapse is called.
     */
    public void bind(PayRecord record, long expandTime) {
        // A null record leaves the row as it was.
        if (record == null) {
            return;
        }
        summaryView.setText(record.productName + "  " + PayFloatFixAmount.formatYuan(record.amount) + "元");
        statusView.setText(PaymentStrings.getString(record.isSuccess() ? PaymentStrings.StringKey.pay_success_record
                : PaymentStrings.StringKey.pay_fail_record));
        // Green for success, red for anything else.
        statusView.setTextColor(record.isSuccess() ? 0xFF2E9E3E : 0xFFE53935);
    }

    public void expand(PayRecord record) {
        if (record == null) {
            return;
        }
        detailView.setText(PaymentStrings.getString(PaymentStrings.StringKey.order_num) + record.orderId + "\n"
                + PaymentStrings.getString(PaymentStrings.StringKey.recharge_mode) + record.payTypeName + "\n"
                + record.time + "  " + record.statusText);
        detailView.setVisibility(VISIBLE);
    }

    public void collapse() {
        detailView.setVisibility(GONE);
    }

    public boolean isExpanded() {
        return detailView.getVisibility() == View.VISIBLE;
    }
}
