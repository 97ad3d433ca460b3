/*
 * Builds a horizontal, centred row with an indeterminate progress bar followed by a white tip
 * label. Callers set the text with setViewTips. show and hide switch the whole row on and off, and
 * they also start and stop the spinner.
 */
package com.qihoo.gamecenter.sdk.login.plugin.component;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.login.plugin.h.LoginUtils;
import com.qihoo.gamecenter.sdk.login.plugin.h.TextSizes;

/**
 * 进度提示: 转动的进度条和一行提示文字
 */
public class ProgressView extends LinearLayout {
    private ProgressBar progressBar;
    private TextView tipsView;

    public ProgressView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // 12dp is converted to pixels for the device density. The same value is reused as the
        // label's left padding, which keeps a gap between the spinner and the text.
        int padding = LoginUtils.scaleByDensity(context, 12.0F);
        setPadding(padding, padding, padding, padding);
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        addView(progressBar, new LayoutParams(LoginUtils.scaleByDensity(context, 32.0F), LoginUtils.scaleByDensity(context, 32.0F)));
        tipsView = new TextView(context);
        tipsView.setTextColor(Color.WHITE);
        tipsView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.size15);
        tipsView.setPadding(padding, 0, 0, 0);
        addView(tipsView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public final void setViewTips(String tips) {
        tipsView.setText(tips);
    }

    public final void show() {
        startProgress();
        setVisibility(View.VISIBLE);
    }

    public final void hide() {
        stopProgress();
        setVisibility(View.GONE);
    }

    public final void startProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public final void stopProgress() {
        // INVISIBLE rather than GONE keeps the spinner's 32dp slot, so the tip text does not shift
        // left when progress stops.
        progressBar.setVisibility(View.INVISIBLE);
    }
}
