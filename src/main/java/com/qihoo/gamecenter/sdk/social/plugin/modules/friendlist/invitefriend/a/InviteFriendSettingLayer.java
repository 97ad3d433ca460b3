/*
 * Runs as a launchable step when the invite-friend settings action is dispatched. It keeps the
 * activity and intent, applies the requested screen orientation, and then hands control of the
 * activity to a new InviteFriendSettingControl. A failure while building or installing that
 * control is logged and not rethrown.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.invitefriend.a;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.ActivityControl;
import com.qihoo.gamecenter.sdk.common.ActionDispatcher;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.social.plugin.util.CommonUtils;
import com.qihoo.gamecenter.sdk.social.plugin.util.SocialLog;

/**
 * 邀请好友设置
 * com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.invitefriend.a.InviteFriendSettingLayer.java
 */
public final class InviteFriendSettingLayer implements ActionDispatcher.Launchable {
    /** 控制的这一层的主要上下文 */
    private Activity activity;
    
    /** 从前面几个界面传过来的参数 */
    private Intent intent;
    private boolean screenOrientation;


    @Override
    public void run(ActivityControl activityContro, Intent intent) {
        LogUtil2.debug("SocialModule.", "Plugin.InviteFriendSettingLayer", "run Entry!");

        activity = (Activity) activityContro;
        this.intent = intent;

        // Uses true when the intent has no screen_orientation extra.
        screenOrientation = this.intent.getBooleanExtra("screen_orientation", true);
        CommonUtils.setScreenOrientation(screenOrientation, activity);
        LogUtil2.debug("SocialModule.", "Plugin.InviteFriendSettingLayer", "设置横竖屏");

        // If the activity is not an ActivityCallback, or the control constructor throws, the
        // exception is caught and logged and no control is installed. The cast at the start of run
        // is outside this try.
        try {
            ((ActivityCallback) activity).setActivityControl(new InviteFriendSettingControl((ActivityControl) activity, this.intent));
        } catch (Exception e) {
            SocialLog.error("Plugin.InviteFriendSettingLayer", "", e);
        }
        LogUtil2.debug("SocialModule.", "Plugin.InviteFriendSettingLayer", "转移控制权");
    }
}
