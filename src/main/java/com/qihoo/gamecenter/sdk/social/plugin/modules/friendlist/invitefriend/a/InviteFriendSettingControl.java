/*
 * Shows a settings screen with two privacy switches: one for reading the contact list and one for
 * putting the friend's nickname into invite messages. The constructor keeps the hosting activity
 * and the theme loader. createView builds the rows and keeps the switch and row views in fields.
 * onCreateControl then reads the stored choices from PrivacySetter, keeps them as a snapshot,
 * wires one shared click listener and draws each switch. Each tap writes the new value straight to
 * PrivacySetter. onFinishControl uploads the settings and sends the activity a JSON result saying
 * which of the two choices differ from the snapshot.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.invitefriend.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.ActivityControl;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.controls.BaseControl;
import com.qihoo.gamecenter.sdk.social.plugin.style.DrawableLoader;
import com.qihoo.gamecenter.sdk.social.plugin.util.CommonUtils;
import com.qihoo.gamecenter.sdk.social.plugin.util.PrivacySetter;
import com.qihoo.gamecenter.sdk.social.plugin.util.SocialLog;
import com.qihoo.gamecenter.sdk.social.plugin.util.SocialLoginBase;

import org.json.JSONObject;

/**
 * invitefriend 邀请好友的设置界面
 * packageName：com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.invitefriend.a
 */
public final class InviteFriendSettingControl extends BaseControl {

    /** 上下文 */
    private Activity activity;
    private Intent intent;
    private DrawableLoader themeManager;

    /** 打开/关闭 读取通信录的开关 */
    private ImageView contactSwitch;
    /** 打开/关闭 读取备注昵称的开关 */
    private ImageView nickSwitch;

    /**
     * Values read once in onCreateControl; sendSettingsResult compares them with the final
     * PrivacySetter values. They are not updated on taps, so the listener reads PrivacySetter
     * instead.
     */
    private boolean contactsSetting;
    private boolean addNickSetting;

    /** 打开/关闭 读取通信录的开关 所在部分*/
    private View contactRow;
    /** 打开/关闭 读取备注昵称的开关 所在部分*/
    private View nickRow;
    


    public InviteFriendSettingControl(ActivityControl control, Intent intent) {
        super(control, intent);

        // The control must also be an Activity, or this cast throws ClassCastException.
        activity = (Activity) control;
        this.intent = intent;

        themeManager = DrawableLoader.getInstance(activity);
    }

    @Override
    public void onCreateControl(Bundle savedInstanceState) {
        // Window setup runs before the base class creates the control.
        CommonUtils.setupWindow(activity.getWindow());
        super.onCreateControl(savedInstanceState);


        setTitle("设置");

        // These four views are assigned only in createView, so they must exist before this line
        // runs or it throws NullPointerException. The row views get the same listener as the
        // switches, so tapping anywhere on a row toggles it.
        contactSwitch.setOnClickListener(toggleListener);
        nickSwitch.setOnClickListener(toggleListener);
        nickRow.setOnClickListener(toggleListener);
        contactRow.setOnClickListener(toggleListener);
        // Snapshot of the stored choices; later taps don't change these fields.
        contactsSetting = PrivacySetter.getInstance().isContactsAgreed(activity);
        addNickSetting = PrivacySetter.getInstance().isInviteNickAgreed(activity);

        // Replaces the off image set in createView with the image for the stored value.
        setToggleState(contactSwitch, contactsSetting);
        setToggleState(nickSwitch, addNickSetting);
    }


    @Override
    protected View createView(Context context) {
        LinearLayout root = new LinearLayout(context);
        root.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        {// 读取通信录

            RelativeLayout contactsRootView = new RelativeLayout(context);
            // Fixed row height of 66 density-scaled units; the divider below adds 1 more pixel.
            contactsRootView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, CommonUtils.scaleByDensity(context, 66)));
            themeManager.setViewColorSelector(contactsRootView, Color.parseColor("#ffe9ce"), Color.parseColor("#ffe9ce"));
            root.addView(contactsRootView);

            // 标题
            TextView title = new TextView(context);
            RelativeLayout.LayoutParams rlpHeadIcon = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rlpHeadIcon.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            rlpHeadIcon.leftMargin = CommonUtils.scaleByDensity(context, 12);
            rlpHeadIcon.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            title.setLayoutParams(rlpHeadIcon);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, SocialLoginBase.TEXT_SIZE_TITLE);
            title.setTextColor(Color.BLACK);// 一级标题字体样式
            title.setIncludeFontPadding(false);
            title.setText("授权访问通信录");
            contactsRootView.addView(title);

            // 开关
            contactSwitch = new ImageView(context);
            RelativeLayout.LayoutParams rlpContactSwitch = new RelativeLayout.LayoutParams(CommonUtils.scaleByDensity(context, 72), CommonUtils.scaleByDensity(context, 26));
            rlpContactSwitch.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            rlpContactSwitch.rightMargin = CommonUtils.scaleByDensity(context, 12);
            rlpContactSwitch.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            contactSwitch.setLayoutParams(rlpContactSwitch);
            contactSwitch.setScaleType(ImageView.ScaleType.FIT_XY);
            // 开关关闭状态的图片
            themeManager.setImageViewDrawable(contactSwitch, 1073741869);
            contactsRootView.addView(contactSwitch);
            // The whole row is kept, not just the image, so the listener can match taps on either
            // view.
            contactRow = contactsRootView;
        }
        // 分割线
        root.addView(createDivider(context));

        {// 备注信息授权
            RelativeLayout nickRootView = new RelativeLayout(context);
            nickRootView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, CommonUtils.scaleByDensity(context, 66)));
            root.addView(nickRootView);
            themeManager.setViewColorSelector(nickRootView, Color.parseColor("#ffe9ce"), Color.parseColor("#ffe9ce"));

            LinearLayout titleAndTipLayout = new LinearLayout(context);
            RelativeLayout.LayoutParams rlpTitleAndTipLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rlpTitleAndTipLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            rlpTitleAndTipLayout.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            rlpTitleAndTipLayout.leftMargin = CommonUtils.scaleByDensity(context, 12);
            titleAndTipLayout.setLayoutParams(rlpTitleAndTipLayout);
            titleAndTipLayout.setOrientation(LinearLayout.VERTICAL);
            nickRootView.addView(titleAndTipLayout);

            // 标题
            TextView title = new TextView(context);
            title.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            title.setIncludeFontPadding(false);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, SocialLoginBase.TEXT_SIZE_TITLE);
            title.setTextColor(Color.parseColor("#333333"));
            title.setText("邀请信息中传入对方昵称");
            titleAndTipLayout.addView(title);
            
            TextView tips = new TextView(context);
            LinearLayout.LayoutParams llpTips = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            llpTips.topMargin = CommonUtils.scaleByDensity(context, 8);
            tips.setLayoutParams(llpTips);
            tips.setIncludeFontPadding(false);
            tips.setTextColor(Color.parseColor("#777777"));
            tips.setTextSize(TypedValue.COMPLEX_UNIT_SP, SocialLoginBase.TEXT_SIZE_TIP);
            tips.setText("例：“大可，快来一起玩吧~”");
            titleAndTipLayout.addView(tips);
            
            // 开关
            nickSwitch = new ImageView(context);
            RelativeLayout.LayoutParams rlpNickSwitch = new RelativeLayout.LayoutParams(CommonUtils.scaleByDensity(context, 72), CommonUtils.scaleByDensity(context, 26));
            rlpNickSwitch.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            rlpNickSwitch.rightMargin = CommonUtils.scaleByDensity(context, 12);
            rlpNickSwitch.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            nickSwitch.setLayoutParams(rlpNickSwitch);
            nickSwitch.setScaleType(ImageView.ScaleType.FIT_XY);
            // 开关关闭状态的图片
            themeManager.setImageViewDrawable(nickSwitch, 1073741869);
            nickRootView.addView(nickSwitch);
            
            nickRow = nickRootView;
        }
        
        // 分割线
        root.addView(createDivider(context));
        
        
        {// 说明布局
            RelativeLayout explainRoot = new RelativeLayout(context);
            // Weight 1 with MATCH_PARENT makes this block take the height left under the two rows
            // and dividers.
            explainRoot.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            
            // 说明icon
            ImageView iconExplain = new ImageView(context);
            RelativeLayout.LayoutParams rlpexplain = new RelativeLayout.LayoutParams(CommonUtils.scaleByDensity(context, 38), CommonUtils.scaleByDensity(context, 46));
            rlpexplain.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            rlpexplain.topMargin = CommonUtils.scaleByDensity(context, 10);
            // Rule value 1 is the id given to tvExplain below. It lines the icon's right edge up
            // with the text's right edge, and RelativeLayout resolves it even though the text is
            // added later.
            rlpexplain.addRule(RelativeLayout.ALIGN_RIGHT, 1);
            iconExplain.setLayoutParams(rlpexplain);
            iconExplain.setScaleType(ImageView.ScaleType.FIT_XY);
            // 说明图标的图片
            themeManager.setImageViewDrawable(iconExplain, 1073741826);
            explainRoot.addView(iconExplain);

            // 说明文字
            TextView tvExplain = new TextView(context);
            // Must stay equal to the ALIGN_RIGHT anchor used for iconExplain, or the icon loses
            // its alignment.
            tvExplain.setId(1);
            RelativeLayout.LayoutParams rlpTvExplain = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // 60 puts the text under the icon: 10 top margin + 46 icon height = 56, leaving 4
            // units of gap.
            rlpTvExplain.topMargin = CommonUtils.scaleByDensity(context, 60);
            rlpTvExplain.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            rlpTvExplain.rightMargin = rlpTvExplain.leftMargin = CommonUtils.scaleByDensity(context, 28);
            tvExplain.setLayoutParams(rlpTvExplain);
            tvExplain.setTextSize(TypedValue.COMPLEX_UNIT_SP, SocialLoginBase.TEXT_SIZE_NOTE);
            tvExplain.setTextColor(Color.parseColor("#777777"));
            tvExplain.setIncludeFontPadding(false);
            tvExplain.setText("授权邀请短信中传入对方名称，才能显示你们的亲密好友哟！");
            
            explainRoot.addView(tvExplain);
            root.addView(explainRoot);
        }
        
        
        return root;
    }

    // 按开关状态设置打开/关闭的图片
    private void setToggleState(ImageView toggle, boolean state) {
        // true uses drawable 1073741870 and false uses 1073741869, the same off image createView
        // sets first.
        themeManager.setImageViewDrawable(toggle, state ? 1073741870 : 1073741869);
    }

    // 设置开关监听
    private View.OnClickListener toggleListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Only the contacts switch and row match here; any other view falls through both
            // branches and does nothing.
            if (v == contactSwitch || v == contactRow) {
                // The current value comes from PrivacySetter, because the contactsSetting field
                // still holds the value from screen start.
                boolean contactsAgreed = PrivacySetter.getInstance().isContactsAgreed(activity);
                PrivacySetter.getInstance().setContactsAgreed(activity, !contactsAgreed);
                setToggleState(contactSwitch, !contactsAgreed);
                // Turning contacts off also turns the nickname choice off, shown as contacts true
                // → both false. Turning contacts on leaves the nickname choice as it was.
                if (contactsAgreed) {
                    PrivacySetter.getInstance().setInviteNickAgreed(activity, !contactsAgreed);
                    setToggleState(nickSwitch, false);
                }
            } else if (v == nickSwitch || v == nickRow) {
                boolean nickAgreed = PrivacySetter.getInstance().isInviteNickAgreed(activity);
                
                PrivacySetter.getInstance().setInviteNickAgreed(activity, !nickAgreed);
                setToggleState(nickSwitch, !nickAgreed);
                // Turning the nickname on also turns contacts on, shown as nick false → both true.
                // Turning the nickname off leaves contacts as it was. With the branch above,
                // nickname-on implies contacts-on after any tap, as long as that held when the
                // screen opened.
                if (!nickAgreed) {
                    PrivacySetter.getInstance().setContactsAgreed(activity, !nickAgreed);
                    setToggleState(contactSwitch, !nickAgreed);
                }
            }
        }
    };
    
    @Override
    public void onDestroyControl() {
        super.onDestroyControl();
    }

    /** 分隔线 */
    private static View createDivider(Context context) {
        ImageView divider = new ImageView(context);
        // The divider is 1 raw pixel tall and is not scaled by density.
        LinearLayout.LayoutParams layoutParamsDivider = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        divider.setLayoutParams(layoutParamsDivider);

        divider.setBackgroundColor(Color.parseColor("#d7d7d7"));

        return divider;
    }

    @Override
    public void onBackPressedControl() {
        // back goes on to onFinishControl, which uploads and answers once
        super.onBackPressedControl();
    }

    @Override
    public void onFinishControl() {

        // The upload runs before the result is sent, and both run before the base class finishes.
        PrivacySetter.getInstance().uploadPrivacy(activity);
        // errno 0 is sent whether or not either choice changed; the change flags go in the added
        // data object.
        sendSettingsResult("{\"errno\":0, \"errmsg\":\"finish\"}");
        super.onFinishControl();
    }

    private void sendSettingsResult(String json) {
        try {
            JSONObject jobj = new JSONObject(json);
            JSONObject jdata = new JSONObject();
            // true only when the final value differs from the snapshot. Toggling the same switch
            // twice yields false.
            jdata.put("contactsSettingChanged", contactsSetting != PrivacySetter.getInstance().isContactsAgreed(activity));
            jdata.put("addNickSettingChanged", addNickSetting != PrivacySetter.getInstance().isInviteNickAgreed(activity));
            jobj.put("data", jdata);
            json = jobj.toString();
        } catch (Exception e) {
            SocialLog.error("Plugin.InviteFriendSettingControl", "", e);
        }
        // The activity must implement ActivityCallback, or this cast throws ClassCastException.
        ActivityCallback actCallback = (ActivityCallback) activity;
        actCallback.execCallback(json);
    }

}
