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
  public final void run(ActivityControl paramActivityControl, Intent paramIntent)
  {
    this.activity = ((Activity)paramActivityControl);
    this.intent = paramIntent;
    this.screenOrientation = this.intent.getBooleanExtra("screen_orientation", true);
    CommonUtils.setScreenOrientation(this.screenOrientation, this.activity);
    LogUtil2.debug("SocialModule.", "Plugin.TopFriendListLayer", "设置横竖屏");
    try
    {
      ActivityCallback localActivityCallback = (ActivityCallback)this.activity;
      Activity localActivity = this.activity;
      Intent localIntent = this.intent;
      FriendRankControl localFriendRankControl = new FriendRankControl((ActivityControl)localActivity, localIntent);
      localActivityCallback.setActivityControl(localFriendRankControl);
    }
    catch (Exception localException)
    {
      SocialLog.error("Plugin.TopFriendListLayer", "", localException);
    }
    LogUtil2.debug("SocialModule.", "Plugin.TopFriendListLayer", "转移控制权");
  }
}
