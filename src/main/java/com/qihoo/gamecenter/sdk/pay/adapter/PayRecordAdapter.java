/*
 * Supplies pay records to an Android list view, drawing each row as a PayRecordListItemView built
 * with the shared context and intent. One selected position is kept. getView expands the row at
 * that position and collapses every other row, and showExpandView expands a row on demand. Both
 * remember that row as the last clicked view, so callers can later collapse it through the static
 * helpers. The expand time set by the caller is passed to each row when it is bound.
 */
package com.qihoo.gamecenter.sdk.pay.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.pay.PayRecord;
import com.qihoo.gamecenter.sdk.pay.view.PayRecordListItemView;

import java.util.ArrayList;

public final class PayRecordAdapter extends BaseAdapter {
    /**
     * -1 means no row is selected; setRecords puts it back to -1 when the new list is null or
     * empty.
     */
    private int selectedPosition = -1; // 选中的位置
    private View lastClickedView = null;
    private long expandTime = 0;
    private Context context;
    private ArrayList records;
    private Intent intent;

    public static void collapseItem(View view) {
        if ((view instanceof PayRecordListItemView)) {
            ((PayRecordListItemView) view).collapse();
        }
    }

    public PayRecordAdapter(Context context, Intent intent) {
        this.context = context;
        this.records = new ArrayList();
        this.intent = intent;
    }

    /**
     * Returns null for any position outside 0..count-1, and for every position when the list is
     * empty or null, so getItem and showExpandView can pass null on.
     */
    private PayRecord getRecord(int position) {
        int count = getCount();
        if ((count > 0) && (position >= 0) && (position < count)) {
            return (PayRecord) this.records.get(position);
        }
        return null;
    }

    public static boolean isItemExpanded(View view) {
        if ((view instanceof PayRecordListItemView)) {
            return ((PayRecordListItemView) view).isExpanded();
        }
        return false;
    }

    public final View getLastClickedView() {
        return this.lastClickedView;
    }

    /**
     * The position is stored even when out of range, but the record's selected flag is set only
     * for a valid position; getView expands that row on its next draw.
     */
    public final void setSelectedPosition(int position) {
        this.selectedPosition = position;
        int count = getCount();
        if ((position >= 0) && (position < count)) {
            getRecord(position).selected = true;
        }
    }

    public final void setExpandTime(long expandTime) {
        this.expandTime = expandTime;
    }

    public final void showExpandView(View view, int position) {
        LogUtil2.debug("PayModule.", "PayRecordAdapter", "-----------> showExpendview, pos = ", Integer.valueOf(position));
        if ((view instanceof PayRecordListItemView)) {
            ((PayRecordListItemView) view).expand(getRecord(position));
            this.lastClickedView = view;
        }
    }

    /**
     * A null list is accepted, and getCount then reports 0; notifyDataSetChanged makes the list
     * redraw through getView.
     */
    public final void setRecords(ArrayList records) {
        if ((records == null) || (records.isEmpty())) {
            this.selectedPosition = -1;
            this.lastClickedView = null;
        }
        this.records = records;
        notifyDataSetChanged();
        LogUtil2.debug("PayModule.", "PayRecordAdapter", "setData: records size=", Integer.valueOf(getCount()));
    }

    @Override
    public final int getCount() {
        if (this.records != null) {
            return this.records.size();
        }
        return 0;
    }

    @Override
    public final Object getItem(int position) {
        return getRecord(position);
    }

    @Override
    public final long getItemId(int position) {
        // The id is the position itself, so ids follow list order; an out-of-range position gives
        // -1.
        if ((position < 0) || (position >= getCount())) {
            return -1L;
        }
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are reused: a new row stores its ViewHolder as the view tag, and a recycled row
        // reads it back instead of building a new view.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = new PayRecordListItemView(this.context, this.intent);
            holder.itemView = ((PayRecordListItemView) convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A recycled row may still be expanded from another position, so every row is explicitly
        // expanded or collapsed here before binding.
        if (this.selectedPosition == position) {
            holder.itemView.expand(getRecord(position));
            this.lastClickedView = holder.itemView;
            LogUtil2.debug("PayModule.", "PayRecordAdapter", "mLastClickedView=",
                    this.lastClickedView, " pos=", Integer.valueOf(position));
        } else {
            holder.itemView.collapse();
        }
        // Binding runs on every draw, after the expand or collapse step, with the record (null if
        // out of range) and the current expand time.
        holder.itemView.bind(getRecord(position), this.expandTime);
        return convertView;
    }

    static final class ViewHolder {
        PayRecordListItemView itemView;
    }
}
