/*
 * Base class for the pay overlays. createViews builds a dialog whose title bar holds a logo and a
 * close mark, and places the subclass's createContentView result below it. setPayMode and
 * setCancelable must come before createViews, which reads their values while building, and show
 * needs createViews to have run. The listener and guideMode are read only when an event fires.
 * Closing through the mark or by cancelling the dialog sends event 65285 to the listener, with
 * guideMode as its parameter.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.pay.explain.PayEventListener;
import com.qihoo.gamecenter.sdk.pay.res.DrawableLoader;

/**
 * 支付浮层的基类: 一个对话框, 上为 360 支付标题栏与关闭钮, 下为子类的内容。
 * 关闭(65285)时, 引导模式下带参数 true, 由控制者先确认再退出
 */
public abstract class PayBaseView {
    protected Activity activity;
    protected Context context;
    protected Intent intent;
    protected PayEventListener listener;
    protected DrawableLoader drawableLoader;
    /** 65281 竖屏, 65282 横屏 */
    protected int payMode;
    /**
     * Read each time close fires, so changing it after createViews still affects the next close
     * event.
     */
    public boolean guideMode;
    /**
     * Applied only in createViews; later changes do not reach a dialog that is already built.
     */
    private boolean cancelable = true;
    /**
     * Null until createViews runs; isShowing and dismiss check for that.
     */
    private Dialog dialog;

    public PayBaseView(Activity activity, Intent intent) {
        this.activity = activity;
        this.context = activity;
        this.intent = intent;
        this.drawableLoader = DrawableLoader.getInstance(activity);
    }

    /** 浮层的内容 */
    protected abstract View createContentView(int payMode);

    public void setPayMode(int payMode) {
        this.payMode = payMode;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setListener(PayEventListener listener) {
        this.listener = listener;
    }

    public void createViews() {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        int padding = AppInfo.dipToPx(activity, 10);

        LinearLayout titleBar = new LinearLayout(activity);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        titleBar.setPadding(padding, padding / 2, padding, padding / 2);
        titleBar.setBackgroundColor(0xFFF9F9F9);
        ImageView logo = new ImageView(activity);
        logo.setImageDrawable(DrawableLoader.getDrawable(1073741894));
        titleBar.addView(logo, new LinearLayout.LayoutParams(AppInfo.dipToPx(activity, 119), AppInfo.dipToPx(activity, 20)));
        View space = new View(activity);
        // A 1 px tall spacer with weight 1 takes the spare width and pushes the close mark to the
        // right end.
        titleBar.addView(space, new LinearLayout.LayoutParams(0, 1, 1));
        TextView close = new TextView(activity);
        close.setText("×");
        close.setTextSize(22);
        close.setTextColor(0xFF999999);
        close.setPadding(padding, 0, 0, 0);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fire(65285, v, guideMode);
            }
        });
        titleBar.addView(close);
        root.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // payMode is handed to the subclass only here, so it must be set before createViews.
        View content = createContentView(payMode);
        content.setPadding(padding, padding, padding, padding);
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setContentView(root);
        dialog.setCancelable(cancelable);
        // Touching outside never closes the dialog; only the back key can cancel it, and only when
        // cancelable was true at build time.
        dialog.setCanceledOnTouchOutside(false);
        // A cancel by the back key reports the same close event as the mark, but with a null
        // source view.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                fire(65285, null, guideMode);
            }
        });
    }

    public void show(int widthPx) {
        if (activity.isFinishing()) {
            return;
        }
        // The width is applied after show: the requested width, capped at the screen's width in
        // pixels.
        dialog.show();
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        dialog.getWindow().setLayout(Math.min(widthPx, screenWidth), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 控制者处理事件前先交给浮层: 浮层让开(关闭自己), 返回 true 表示浮层自己已处理完该事件
     */
    public boolean handlesEvent(int eventCode) {
        // In this base class it only dismisses the dialog and returns false, so the controller
        // still handles the event itself.
        dismiss();
        return false;
    }

    protected void fire(int eventCode, View source, Object... params) {
        if (listener != null) {
            // The params arrive as an array; for the close event it holds the single boxed
            // guideMode value.
            listener.handleEvent(eventCode, source, params);
        }
    }
}
