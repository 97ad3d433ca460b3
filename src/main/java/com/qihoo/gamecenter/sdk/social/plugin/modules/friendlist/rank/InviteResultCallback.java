/*
 * Handles the reply to a friend invite sent from a rank row. The reply is parsed as JSON. With
 * errno 0, data.status picks the outcome: status 1 marks the friend invited and disables the row's
 * button, and other values show a toast or a dialog. errno 4001 reports an expired login. Empty
 * replies, other errno values and parse failures all end in the same network-error toast.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.rank;

import android.graphics.Color;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.Toast;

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

  InviteResultCallback(GlobalFriendRankListAdapter owner, FriendInfo info, Button button)
  {
    this.owner = owner;
    this.info = info;
    this.button = button;
  }

  @Override
  public final void onFinished(String result)
  {
    if (!TextUtils.isEmpty(result))
    {
      try
      {
        JSONObject json = new JSONObject(result);
        // optInt gives 0 when errno is absent, so such a reply is handled as success; a missing
        // data object then throws JSONException and ends in the network toast.
        int errno = json.optInt("errno");
        if (errno == 0)
        {
          JSONObject data = json.getJSONObject("data");
          // A missing status becomes -1 and lands in the generic toast, for example "ec: -1 msg:
          // 未知错误!" when msg is also absent.
          int status = data.optInt("status", -1);
          String message = data.optString("msg", "未知错误!");
          if (1 == status)
          {
            // Setting invited on the shared FriendInfo lets bindItemView restore the disabled
            // button when the row is bound again.
            this.info.invited = true;
            this.button.setEnabled(false);
            this.button.setText("已邀请");
            this.button.setTextColor(Color.parseColor("#FF999999"));
            return;
          }
          if (status == 0)
          {
            ToastUtil.showToast(this.owner.activity, "请求失败，稍后再试", Toast.LENGTH_SHORT);
            return;
          }
          if (2 == status)
          {
            // NoOpCallback ignores the dialog's result.
            CommonUtils.startOkDialog(this.owner.activity, this.owner.intent, "好友数量达到上限", "唔，您的360平台好友达到上限了", "确定", new NoOpCallback(this.owner));
            return;
          }
          if (3 == status)
          {
            ToastUtil.showToast(this.owner.activity, "邀请失败，对方好友数已达上限", Toast.LENGTH_SHORT);
            return;
          }
          if (4 == status)
          {
            ToastUtil.showToast(this.owner.activity, "邀请失败，你们已经是好友了", Toast.LENGTH_SHORT);
            return;
          }
          ToastUtil.showToast(this.owner.activity, "ec: " + status + " msg: " + message, Toast.LENGTH_SHORT);
          return;
        }
        else if (4001 == errno)
        {
          ToastUtil.showToast(this.owner.activity, "您的登录已经过期，请重新登录游戏。", Toast.LENGTH_SHORT);
          return;
        }
      }
      catch (JSONException exception)
      {
      }
      catch (Exception exception)
      {
        SocialLog.error("GlobalFriendRankListAdapter", "", exception);
      }
    }
    // Reached by every path that did not return above.
    ToastUtil.showToast(this.owner.activity, "网络不给力，请稍后再试！", Toast.LENGTH_SHORT);
  }
}
