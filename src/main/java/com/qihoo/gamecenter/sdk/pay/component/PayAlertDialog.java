/*
 * Builds an alert dialog in code. initView lays out a title bar, a content frame and a row of
 * buttons, and it must run before the setters, since they write into those views. Every added
 * button marks the dialog confirmed, dismisses it and then calls its own listener. A static field
 * tracks the dialog now showing: show sets it, and dismiss clears it only while it still points at
 * this dialog. If the activity is finishing, show displays nothing and just marks the dialog
 * confirmed.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.pay.res.DrawableLoader;

/**
 * 支付模块的提示对话框: 标题、内容与一排按钮; 点任一按钮即确认并关闭
 */
public class PayAlertDialog extends Dialog {
    /**
     * Set in show and cleared in dismiss. A newer dialog's show overwrites it, and an older
     * dialog's dismiss then leaves the newer one in place.
     */
    private static PayAlertDialog current;

    private final Activity activity;
    private TextView titleView;
    private FrameLayout contentFrame;
    private LinearLayout buttonBar;
    /**
     * Becomes true when any button is clicked or when show finds the activity finishing; nothing
     * here sets it back to false.
     */
    private boolean confirmed;

    public PayAlertDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        // Called only for its side effect; the returned loader is not kept.
        DrawableLoader.getInstance(activity);
    }

    /** 正在显示的对话框, 没有时为 null */
    public static PayAlertDialog getInstance() {
        return current;
    }

    public void initView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        int padding = AppInfo.dipToPx(activity, 10);
        titleView = new TextView(activity);
        titleView.setPadding(padding, padding, padding, padding);
        titleView.setTextColor(Color.WHITE);
        titleView.setBackgroundColor(0xFFFF8A00);
        root.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        contentFrame = new FrameLayout(activity);
        root.addView(contentFrame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        buttonBar = new LinearLayout(activity);
        buttonBar.setPadding(padding, padding, padding, padding);
        root.addView(buttonBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The no-title feature above has to be requested before the content is set, as Android
        // requires.
        super.setContentView(root);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitleVisible(boolean visible) {
        titleView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** 标题栏的底色图 */
    public void setThemeColor(int drawableId) {
        DrawableLoader.setBackgroundFromRes(titleView, drawableId);
    }

    /** backgrounds: 常态、按下两张底图(可省) */
    public void addButton(String text, final View.OnClickListener listener, int[] backgrounds) {
        Button button = new Button(activity);
        button.setText(text);
        // With fewer than two ids the button keeps its default look; otherwise the first id is
        // passed again as the third image.
        if (backgrounds.length >= 2) {
            DrawableLoader.setStateBackground(button, backgrounds[0], backgrounds[1], backgrounds[0]);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is marked and dismissed before the listener runs, so a listener that
                // opens another dialog finds this one already gone from getInstance.
                confirmed = true;
                dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        // Width 0 with weight 1 shares the row equally: two buttons get half each, less a 5 dp
        // margin on both sides of each.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, AppInfo.dipToPx(activity, 40), 1);
        params.leftMargin = params.rightMargin = AppInfo.dipToPx(activity, 5);
        buttonBar.addView(button, params);
    }

    /**
     * Positive and negative buttons are built the same way; their left-to-right order is the order
     * in which they are added.
     */
    public void setPositiveButton(String text, View.OnClickListener listener, int normal, int pressed) {
        addButton(text, listener, new int[] {normal, pressed});
    }

    public void setNegativeButton(String text, View.OnClickListener listener, int normal, int pressed) {
        addButton(text, listener, new int[] {normal, pressed});
    }

    public void setMessage(String message, int gravity, FrameLayout.LayoutParams params) {
        contentFrame.removeAllViews();
        contentFrame.addView(createMessageView(message, gravity), params);
    }

    public View createMessageView(String message, int gravity) {
        TextView view = new TextView(activity);
        int padding = AppInfo.dipToPx(activity, 15);
        view.setPadding(padding, padding, padding, padding);
        // Vertical centring is always added to the gravity the caller passes.
        view.setGravity(gravity | Gravity.CENTER_VERTICAL);
        view.setTextColor(0xFF333333);
        view.setText(message);
        return view;
    }

    /**
     * Replaces whatever setMessage or an earlier call placed in the content frame.
     */
    public void setContentView(View view, int width, int height) {
        contentFrame.removeAllViews();
        contentFrame.addView(view, new FrameLayout.LayoutParams(width, height));
    }

    /** 用户已点了按钮, 或界面已在结束、无从再问 */
    public boolean isConfirmed() {
        return confirmed;
    }

    @Override
    public void show() {
        // Nothing is shown for a finishing activity, and the dialog is marked confirmed so
        // isConfirmed reports true as if it had been answered.
        if (activity.isFinishing()) {
            confirmed = true;
            return;
        }
        current = this;
        super.show();
        // The width is set after show: 320 dp capped at the screen width. At density 2 that is 640
        // px, so on a 600 px wide screen the dialog is 600 px.
        getWindow().setLayout(Math.min(AppInfo.dipToPx(activity, 320),
                activity.getResources().getDisplayMetrics().widthPixels), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void dismiss() {
        if (current == this) {
            current = null;
        }
        super.dismiss();
    }
}
