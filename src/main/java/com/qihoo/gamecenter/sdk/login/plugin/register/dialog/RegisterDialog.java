/*
 * Builds a confirm-style dialog in code, with a message area above a row holding an optional
 * cancel button and a confirm button. The whole view tree is built in the constructor, so
 * addMessageView and the button setters can be called before the dialog is shown. onCreate only
 * sets minimum sizes and installs the root layout. Each button, when clicked, dismisses the dialog
 * if it is showing, then calls its ButtonListener.
 */
package com.qihoo.gamecenter.sdk.login.plugin.register.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.social.plugin.PaymentStrings;
import com.qihoo.gamecenter.sdk.login.plugin.h.LoginUtils;
import com.qihoo.gamecenter.sdk.login.plugin.h.TextSizes;
import com.qihoo.gamecenter.sdk.login.plugin.resource.ResourceLoader;

public final class RegisterDialog extends AlertDialog {

    private Context context;

    private LinearLayout rootLayout;
    private LinearLayout contentLayout;
    private Button cancelButton;
    private Button confirmButton;

    private String title;

    /**
     * ResourceLoader.getInstance is called before the static ResourceLoader background calls
     * below. The numeric background arguments are passed through as given.
     */
    public RegisterDialog(Context context, String title) {
        super(context);
        this.context = context;
        this.title = title;
        ResourceLoader.getInstance(this.context);

        rootLayout = new LinearLayout(this.context);
        int rootPadding_LR = LoginUtils.scaleByDensity(this.context, 20.0F);
        int rootPadding_TB = LoginUtils.scaleByDensity(this.context, 5.0F);
        rootLayout.setPadding(rootPadding_LR, rootPadding_TB, rootPadding_LR, rootPadding_TB);
        ResourceLoader.setViewBackground(rootLayout, -1073741776);

        rootLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout = new LinearLayout(this.context);
        // Height 0 with weight 1 makes the content area take all vertical space left after the
        // button row.
        android.widget.LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, 0);
        contentParams.leftMargin = LoginUtils.scaleByDensity(this.context, 20.0F);
        contentParams.rightMargin = LoginUtils.scaleByDensity(this.context, 20.0F);
        contentParams.weight = 1;
        rootLayout.addView(contentLayout, contentParams);
        LinearLayout rowLayout = new LinearLayout(this.context);
        rowLayout.setOrientation(LinearLayout.HORIZONTAL);
        rootLayout.addView(rowLayout, new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT));

        // Both buttons share this params object. Width 0 and equal weights split the row evenly
        // when both are visible; with cancel gone, confirm takes the full width.
        android.widget.LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(0, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
        btnParams.weight = 1.0F / 2.0F;
        // These margins are raw pixels, unlike the paddings, which go through scaleByDensity.
        btnParams.setMargins(7, 5, 7, 5);
        int buttonPadding = LoginUtils.scaleByDensity(this.context, 10.0F);

        cancelButton = new Button(this.context);
        ResourceLoader.setViewBackgroundStates(cancelButton, -1073741800, -1073741799, 0);
        cancelButton.setText(PaymentStrings.getString(PaymentStrings.StringKey.cancel));
        // Cancel starts hidden and only appears through setCancelButton with non-empty text. The
        // tags 1 and 2 tell the two buttons apart.
        cancelButton.setVisibility(View.GONE);
        cancelButton.setTextColor(Color.BLACK);
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.size16);
        cancelButton.setPadding(0, buttonPadding, 0, buttonPadding);
        cancelButton.setTag(Integer.valueOf(1));
        rowLayout.addView(cancelButton, btnParams);
        confirmButton = new Button(this.context);
        ResourceLoader.setViewBackgroundStates(confirmButton, -1073741810, -1073741809, 0);
        confirmButton.setText(PaymentStrings.getString(PaymentStrings.StringKey.confirm));
        confirmButton.setTextColor(Color.WHITE);
        confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.size16);
        confirmButton.setTag(Integer.valueOf(2));
        confirmButton.setPadding(0, buttonPadding, 0, buttonPadding);
        rowLayout.addView(confirmButton, btnParams);
    }

    /**
     * Appends a TextView to the content area on every call, so repeated calls stack several
     * messages. An empty or null msg falls back to the confirm_tips string. The text is parsed as
     * HTML, so markup in msg is rendered rather than shown literally.
     */
    public void addMessageView(String msg) {

        TextView tipText = new TextView(this.context);
        tipText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.size15);
        tipText.setTextColor(Color.BLACK);
        if (TextUtils.isEmpty(msg)) {

            msg = PaymentStrings.getString(PaymentStrings.StringKey.confirm_tips);

        }
        tipText.setText(Html.fromHtml(msg));
        tipText.setLineSpacing(10.0F, 1.0F);
        tipText.setGravity(Gravity.CENTER);
        contentLayout.addView(tipText, new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, android.widget.LinearLayout.LayoutParams.MATCH_PARENT));

    }

    /**
     * Empty text hides the button but keeps any click listener set by an earlier call. Non-empty
     * text shows it and installs a listener that dismisses first, then calls listener if it is not
     * null.
     */
    public void setCancelButton(String text, final ButtonListener listener) {
        if (TextUtils.isEmpty(text)) {
            cancelButton.setVisibility(View.GONE);
        } else {
            cancelButton.setText(text);
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (isShowing()){
                        dismiss();
                    }
                    if (listener != null){
                        listener.onClick2();
                    }
                }

            });
        }

    }

    /**
     * Unlike cancel, confirm is always made visible. Empty text keeps the default confirm label,
     * and the listener may be null, in which case a click only dismisses.
     */
    public void setConfirmButton(String text, final ButtonListener listener) {
        if (!TextUtils.isEmpty(text)) {
            confirmButton.setText(text);
        }
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isShowing()){
                    dismiss();
                }
                if (listener != null){
                    listener.onClick2();
                }
            }

        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The minimum size of 295 by 133 dp is converted to pixels for the current density. The
        // root then fills the window through MATCH_PARENT, which is -1.
        int minHeight = LoginUtils.scaleByDensity(this.context, 133.0F);
        int minWidth = LoginUtils.scaleByDensity(this.context, 295.0F);

        this.rootLayout.setMinimumHeight(minHeight);
        this.rootLayout.setMinimumWidth(minWidth);
        setContentView(this.rootLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * onClick2 runs after the dialog has been dismissed, so implementations cannot rely on it
     * still showing.
     */
    public static abstract interface ButtonListener {
        public abstract void onClick2();
    }
}
