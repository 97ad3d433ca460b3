/*
 * Launched through ActionDispatcher. It saves the activity and the intent, applies the
 * screen_orientation extra (true when absent), then hands control of the activity to a new
 * FriendRankControl through setActivityControl. The host must be an Activity, an ActivityControl
 * and an ActivityCallback. If the ActivityCallback cast fails, the error is logged and control is
 * not handed over.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.rank;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.ActionDispatcher;
import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.ActivityControl;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.social.plugin.util.CommonUtils;
import com.qihoo.gamecenter.sdk.social.plugin.util.SocialLog;

public final class TopFriendListLayer
  implements ActionDispatcher.Launchable
{
  private Activity activity;
  private Intent intent;
  private boolean screenOrientation;

  @Override
  public final void run(ActivityControl activityControl, Intent intent)
  {
    this.activity = ((Activity)activityControl);
    this.intent = intent;
    this.screenOrientation = this.intent.getBooleanExtra("screen_orientation", true);
    CommonUtils.setScreenOrientation(this.screenOrientation, this.activity);
    LogUtil2.debug("SocialModule.", "Plugin.TopFriendListLayer", "设置横竖屏");
    try
    {
      ActivityCallback callback = (ActivityCallback)this.activity;
      callback.setActivityControl(new FriendRankControl((ActivityControl)this.activity, this.intent));
    }
    catch (Exception exception)
    {
      SocialLog.error("Plugin.TopFriendListLayer", "", exception);
    }
    LogUtil2.debug("SocialModule.", "Plugin.TopFriendListLayer", "转移控制权");
  }
}
