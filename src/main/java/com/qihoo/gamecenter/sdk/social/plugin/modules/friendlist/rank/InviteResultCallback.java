package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.rank;

import android.graphics.Color;
import android.text.TextUtils;
import android.widget.Button;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.FriendInfo;
import com.qihoo.gamecenter.sdk.social.plugin.util.CommonUtils;
import com.qihoo.gamecenter.sdk.social.plugin.util.SocialLog;

import org.json.JSONException;
import org.json.JSONObject;

final class InviteResultCallback
  implements IDispatcherCallback
{
 final GlobalFriendRankListAdapter owner;
 final FriendInfo info;
 final Button button;

  InviteResultCallback(GlobalFriendRankListAdapter paramGlobalFriendRankListAdapter, FriendInfo paramFriendInfo, Button paramButton)
  {
    this.owner = paramGlobalFriendRankListAdapter;
    this.info = paramFriendInfo;
    this.button = paramButton;
  }

  @Override
  public final void onFinished(String paramString)
  {
    if (!TextUtils.isEmpty(paramString))
    {
      try
      {
        JSONObject localJSONObject = new JSONObject(paramString);
        int j = localJSONObject.optInt("errno");
        if (j == 0)
        {
          JSONObject localJSONObject2 = localJSONObject.getJSONObject("data");
          int i = localJSONObject2.optInt("status", -1);
          String str = localJSONObject2.optString("msg", "未知错误!");
          if (1 == i)
          {
            this.info.invited = true;
            this.button.setEnabled(false);
            this.button.setText("已邀请");
            this.button.setTextColor(Color.parseColor("#FF999999"));
            return;
          }
          if (i == 0)
          {
            ToastUtil.showToast(this.owner.activity, "请求失败，稍后再试", 0);
            return;
          }
          if (2 == i)
          {
            CommonUtils.startOkDialog(this.owner.activity, this.owner.intent, "好友数量达到上限", "唔，您的360平台好友达到上限了", "确定", new NoOpCallback(this.owner));
            return;
          }
          if (3 == i)
          {
            ToastUtil.showToast(this.owner.activity, "邀请失败，对方好友数已达上限", 0);
            return;
          }
          if (4 == i)
          {
            ToastUtil.showToast(this.owner.activity, "邀请失败，你们已经是好友了", 0);
            return;
          }
          ToastUtil.showToast(this.owner.activity, "ec: " + i + " msg: " + str, 0);
          return;
        }
        else if (4001 == j)
        {
          ToastUtil.showToast(this.owner.activity, "您的登录已经过期，请重新登录游戏。", 0);
          return;
        }
      }
      catch (JSONException localJSONException)
      {
      }
      catch (Exception localException)
      {
        SocialLog.error("GlobalFriendRankListAdapter", "", localException);
      }
    }
    ToastUtil.showToast(this.owner.activity, "网络不给力，请稍后再试！", 0);
  }
}
