/*
 * Builds a vertical block with an optional tips line above a container of clickable items.
 * setCurrentInfo clears the container and adds the highlighted item with index 0. setInfoList then
 * appends the list's other entries and a final "more" item, so it is meant to follow
 * setCurrentInfo. While the whole view is enabled, each click sends 65295 with the item's index to
 * the listener. setPayMode should come before the items are built, because each item's layout
 * params are fixed when it is created.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.content.Context;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.pay.explain.PayEventListener;
import com.qihoo.gamecenter.sdk.pay.res.DrawableLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付方式行: 当前方式(图标与名称)及可选方式; 选择时发出 65295, 参数为所选序号,
 * 0 为当前方式, 末尾的"更多"为列表长度
 */
public final class PayPopupCreditInfo extends LinearLayout {
    private int payMode;
    private final TextView tipsLabel;
    private final LinearLayout items;
    private PayEventListener listener;

    public PayPopupCreditInfo(Context context) {
        super(context);
        setOrientation(VERTICAL);
        tipsLabel = new TextView(context);
        tipsLabel.setTextColor(0xFF666666);
        addView(tipsLabel);
        items = new LinearLayout(context);
        items.setOrientation(VERTICAL);
        addView(items);
    }

    /** 横屏时各项横排 */
    public void setPayMode(int payMode) {
        this.payMode = payMode;
        // Only 65282 lays items out horizontally. Items created earlier keep the width and weight
        // they were given.
        items.setOrientation(payMode == 65282 ? HORIZONTAL : VERTICAL);
    }

    public void setTipsLabel(String label) {
        tipsLabel.setText(label);
        // GONE rather than INVISIBLE, so an empty or null tip takes no space.
        tipsLabel.setVisibility(label == null || label.length() == 0 ? GONE : VISIBLE);
    }

    public void setCurrentInfo(Pair<Integer, String> info) {
        // Clearing first makes a repeat call replace the items instead of stacking them.
        // setInfoList does not clear, so calling it twice appends a second set.
        items.removeAllViews();
        items.addView(createItem(info, 0, true));
    }

    public void setInfoList(ArrayList<Pair<Integer, String>> infos, String moreText) {
        List<Pair<Integer, String>> list = infos == null ? new ArrayList<Pair<Integer, String>>() : infos;
        // Index 0 of the list is skipped. For example, three entries add items 1 and 2, then
        // "more" with index 3.
        for (int i = 1; i < list.size(); i++) {
            items.addView(createItem(list.get(i), i, false));
        }
        // Icon id 0 means the "more" item shows text only.
        items.addView(createItem(new Pair<Integer, String>(0, moreText), list.size(), false));
    }

    public void setListener(PayEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Each item is disabled too, so the items render disabled; clicks are blocked separately
        // by the isEnabled check in the click handler.
        for (int i = 0; i < items.getChildCount(); i++) {
            items.getChildAt(i).setEnabled(enabled);
        }
    }

    private View createItem(Pair<Integer, String> info, final int path, boolean selected) {
        Context context = getContext();
        LinearLayout item = new LinearLayout(context);
        item.setGravity(Gravity.CENTER_VERTICAL);
        int padding = AppInfo.dipToPx(context, 6);
        item.setPadding(padding, padding, padding, padding);
        item.setBackgroundColor(selected ? 0xFFFFF3E0 : 0xFFF5F5F5);
        // Compares by unboxing, so a null icon id throws NullPointerException; 0 means no icon.
        if (info.first != 0) {
            ImageView icon = new ImageView(context);
            icon.setImageDrawable(DrawableLoader.getDrawable(info.first));
            int size = AppInfo.dipToPx(context, 24);
            item.addView(icon, new LayoutParams(size, size));
        }
        TextView text = new TextView(context);
        text.setText(info.second);
        text.setTextColor(selected ? 0xFF333333 : 0xFF3D7DD9);
        text.setPadding(padding, 0, 0, 0);
        item.addView(text);
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // isEnabled here is the outer view's state, which setEnabled controls.
                if (listener != null && isEnabled()) {
                    listener.handleEvent(65295, v, Integer.valueOf(path));
                }
            }
        });
        // Horizontal mode uses width 0 and weight 1 to share the row equally; otherwise
        // MATCH_PARENT width with no weight. Height is WRAP_CONTENT.
        LayoutParams params = new LayoutParams(payMode == 65282 ? 0 : -1, -2, payMode == 65282 ? 1 : 0);
        // Integer halving of the pixel padding; 13 px gives a 6 px gap.
        params.bottomMargin = padding / 2;
        item.setLayoutParams(params);
        return item;
    }
}
