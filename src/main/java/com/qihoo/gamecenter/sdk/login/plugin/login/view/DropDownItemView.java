/*
 * Renders one account row in a drop-down: a name that fills the remaining width and a grey delete
 * mark at the end. bind fills the row for an item. A tap on the row goes to the listener's
 * onSelect and a tap on the mark goes to its onDelete, so one view can be rebound to another item.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.login.plugin.h.LoginUtils;
import com.qihoo.gamecenter.sdk.login.plugin.h.TextSizes;

/**
 * 下拉列表的一行: 帐号名(当前选中的加粗)和删除按钮
 */
public final class DropDownItemView extends LinearLayout {

    /** 选中或删除一行 */
    public interface SelectListener {
        void onSelect(String item);

        void onDelete(String item);
    }

    /**
     * Prefix for the row's content description; for example, mode "account" and item "bob" give
     * "account:bob".
     */
    private final String mode;
    private final TextView nameView;
    private final TextView deleteView;

    public DropDownItemView(Context context, String mode) {
        super(context);
        this.mode = mode;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = LoginUtils.scaleByDensity(context, 8.0F);
        setPadding(padding, padding, padding, padding);
        nameView = new TextView(context);
        nameView.setTextColor(Color.BLACK);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.size15);
        // Width 0 with weight 1 lets the name take all the space the delete mark leaves.
        addView(nameView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0F));
        deleteView = new TextView(context);
        deleteView.setText("×");
        deleteView.setTextColor(Color.GRAY);
        deleteView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.size18);
        deleteView.setPadding(padding, 0, padding, 0);
        addView(deleteView);
    }

    public final void bind(final String item, String selected, final SelectListener listener) {
        nameView.setText(item);
        // item must not be null. Only an exact, case-sensitive match with selected is bold, and a
        // null selected leaves every row normal.
        nameView.setTypeface(null, item.equals(selected) ? Typeface.BOLD : Typeface.NORMAL);
        setContentDescription(mode + ":" + item);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSelect(item);
            }
        });
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDelete(item);
            }
        });
    }
}
