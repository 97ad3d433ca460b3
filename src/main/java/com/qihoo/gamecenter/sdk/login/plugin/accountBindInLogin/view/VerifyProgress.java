/*
 * Two-label step bar for the bind pages, full width and aligned to the top of a RelativeLayout
 * parent. Labels read "1. " and "2. " followed by their titles, and setStep colours the label at
 * the given index #168fff and every other label grey.
 */
package com.qihoo.gamecenter.sdk.login.plugin.accountBindInLogin.view;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.login.plugin.h.LoginUtils;
import com.qihoo.gamecenter.sdk.login.plugin.h.TextSizes;
import com.qihoo.gamecenter.sdk.social.plugin.PaymentStrings;
import com.qihoo.gamecenter.sdk.social.plugin.PaymentStrings.StringKey;

/**
 * 绑定手机的步骤条: 验证手机号 -> 绑定手机, 当前步骤高亮
 */
public final class VerifyProgress extends LinearLayout {
    private final TextView[] steps = new TextView[2];

    public VerifyProgress(Activity activity, String insdkVersion) {
        super(activity);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.rgb(0xee, 0xee, 0xee));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        setLayoutParams(params);
        StringKey[] titles = {StringKey.verify_phone_number_title, StringKey.verify_sms_code_action};
        for (int i = 0; i < steps.length; i++) {
            steps[i] = new TextView(activity);
            // Labels are numbered from 1, while setStep counts from 0.
            steps[i].setText((i + 1) + ". " + PaymentStrings.getString(titles[i]));
            steps[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.size14);
            int padding = LoginUtils.scaleByDensity(activity, 8.0F);
            steps[i].setPadding(padding, padding, padding, padding);
            addView(steps[i]);
        }
        // Starting at step 0 lights the first label right after construction.
        setStep(0);
    }

    /**
     * Only changes visibility; the highlighted step stays as it was.
     */
    public final void show() {
        setVisibility(View.VISIBLE);
    }

    /** 当前步骤: 0 验证手机号, 1 输入验证码 */
    public final void setStep(int step) {
        for (int i = 0; i < steps.length; i++) {
            // setStep(1) makes the first label grey and the second blue; an index outside 0..1
            // leaves both grey.
            steps[i].setTextColor(i == step ? Color.parseColor("#168fff") : Color.GRAY);
        }
    }
}
