/*
 * Turns a list of strings into single-line text rows for a list view. Rows are plain TextViews
 * built in code, and they are reused when the list passes back a convert view. A null list counts
 * as empty, and positions outside the list give null text.
 */
package com.qihoo.gamecenter.sdk.support.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.AppInfo;

import java.util.List;

public final class StringListAdapter extends BaseAdapter {
    /**
     * Elements must be Strings, because getItemText casts them.
     */
    private List items;
    private Context context;

    public StringListAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    public final int getCount() {
        return items != null ? items.size() : 0;
    }

    public final Object getItem(int position) {
        return this.getItemText(position);
    }

    public final String getItemText(int position) {
        String text = null;
        if (items != null) {
            int count = items.size();
            // For example, with 3 items, positions 3 and -1 both give null.
            if (count > 0 && position >= 0 && position < count) {
                text = (String) items.get(position);
            }
        }
        return text;
    }

    public final long getItemId(int position) {
        // The row position is used as the item id.
        return (long) position;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        TextView view = null;
        if (convertView == null) {
            view = new TextView(context);
            // Each row is 43dp high with 15dp padding on both sides; -1 is MATCH_PARENT width.
            view.setLayoutParams(new AbsListView.LayoutParams(-1, AppInfo.dipToPx(context, 43)));
            view.setSingleLine(true);
            view.setTextColor(0xff333333);
            // spToPx already returns pixels, so the size is set in COMPLEX_UNIT_PX to avoid
            // scaling it a second time.
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppInfo.spToPx(context, 13.7f));
            view.setPadding(AppInfo.dipToPx(context, 15), 0, AppInfo.dipToPx(context, 15), 0);
            // Long strings are shortened in the middle, so both the start and the end stay
            // visible.
            view.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            view.setGravity(Gravity.CENTER_VERTICAL);
        } else {
            // A recycled view must be a TextView made by this adapter; otherwise the cast fails.
            view = (TextView) convertView;
        }
        
        String text = this.getItemText(position);
        // A null text shows as an empty row.
        view.setText(text);
        return view;
    }

}
