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
    private int selectedPosition = -1; // 选中的位置
    private View lastClickedView = null;
    private long expandTime = 0;
    private Context context;
    private ArrayList records;
    private Intent intent;

    public static void collapseItem(View paramView) {
        if ((paramView instanceof PayRecordListItemView)) {
            ((PayRecordListItemView) paramView).collapse();
        }
    }

    public PayRecordAdapter(Context paramContext, Intent paramIntent) {
        this.context = paramContext;
        this.records = new ArrayList();
        this.intent = paramIntent;
    }

    private PayRecord getRecord(int paramInt) {
        int i = getCount();
        if ((i > 0) && (paramInt >= 0) && (paramInt < i)) {
            return (PayRecord) this.records.get(paramInt);
        }
        return null;
    }

    public static boolean isItemExpanded(View paramView) {
        if ((paramView instanceof PayRecordListItemView)) {
            return ((PayRecordListItemView) paramView).isExpanded();
        }
        return false;
    }

    public final View getLastClickedView() {
        return this.lastClickedView;
    }

    public final void setSelectedPosition(int paramInt) {
        this.selectedPosition = paramInt;
        int i = getCount();
        if ((paramInt >= 0) && (paramInt < i)) {
            getRecord(paramInt).selected = true;
        }
    }

    public final void setExpandTime(long paramLong) {
        this.expandTime = paramLong;
    }

    public final void showExpandView(View paramView, int paramInt) {
        LogUtil2.debug("PayModule.", "PayRecordAdapter", "-----------> showExpendview, pos = ", Integer.valueOf(paramInt));
        if ((paramView instanceof PayRecordListItemView)) {
            ((PayRecordListItemView) paramView).expand(getRecord(paramInt));
            this.lastClickedView = paramView;
        }
    }

    public final void setRecords(ArrayList paramArrayList) {
        if ((paramArrayList == null) || (paramArrayList.isEmpty())) {
            this.selectedPosition = -1;
            this.lastClickedView = null;
        }
        this.records = paramArrayList;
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
    public final Object getItem(int paramInt) {
        return getRecord(paramInt);
    }

    @Override
    public final long getItemId(int paramInt) {
        if ((paramInt < 0) || (paramInt >= getCount())) {
            return -1L;
        }
        return paramInt;
    }

    @Override
    public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
        ViewHolder localViewHolder;
        if (paramView == null) {
            localViewHolder = new ViewHolder();
            paramView = new PayRecordListItemView(this.context, this.intent);
            localViewHolder.itemView = ((PayRecordListItemView) paramView);
            paramView.setTag(localViewHolder);
        } else {
            localViewHolder = (ViewHolder) paramView.getTag();
        }
        if (this.selectedPosition == paramInt) {
            localViewHolder.itemView.expand(getRecord(paramInt));
            this.lastClickedView = localViewHolder.itemView;
            LogUtil2.debug("PayModule.", "PayRecordAdapter", "mLastClickedView=",
                    this.lastClickedView, " pos=", Integer.valueOf(paramInt));
        } else {
            localViewHolder.itemView.collapse();
        }
        localViewHolder.itemView.bind(getRecord(paramInt), this.expandTime);
        return paramView;
    }

    static final class ViewHolder {
        PayRecordListItemView itemView;
    }
}
