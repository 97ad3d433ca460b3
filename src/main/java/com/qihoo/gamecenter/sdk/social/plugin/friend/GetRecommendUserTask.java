package com.qihoo.gamecenter.sdk.social.plugin.friend;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.qihoo.gamecenter.sdk.common.ActionDispatcher;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.login.plugin.h.LoginUtils;
import com.qihoo.gamecenter.sdk.login.plugin.wrap.ServerAgentWrap;
import com.qihoo.gamecenter.sdk.social.plugin.util.AppKeyUtil;
import com.qihoo.gamecenter.sdk.social.plugin.util.CommonUtils;
import com.qihoo.gamecenter.sdk.social.plugin.util.LoginRetryHelper;
import com.qihoo.gamecenter.sdk.social.plugin.util.SocialLog;

import java.util.ArrayList;

import org.json.JSONObject;

public final class GetRecommendUserTask
  implements ActionDispatcher.Executable
{
  private String desKey;
  Context context;

  public GetRecommendUserTask(Context paramContext)
  {
    this.context = paramContext;
  }

  final String fetchRecommendUsers(Intent paramIntent)
  {
    ArrayList localArrayList1 = new ArrayList();
    String str1 = AppKeyUtil.getAppKey(this.context, paramIntent);
    String str2 = CommonUtils.generateUuid();
    String str3 = CurrentUser.getSecondaryExtra();
    localArrayList1.add(new LoginUtils.ParamPair("appid", str1));
    localArrayList1.add(new LoginUtils.ParamPair("nonce", str2));
    ArrayList localArrayList2 = new ArrayList();
    localArrayList2.add(new LoginUtils.ParamPair("access_token", str3));
    this.desKey = CommonUtils.generateRandomHex();
    String str4 = CommonUtils.buildSignedUrl("http://social-api.example/9/friend/getrecommuser?", localArrayList1, localArrayList2, localArrayList2, this.desKey);
    String str5 = ServerAgentWrap.fetchByUrl(this.context, str4);
    LogUtil2.debug("SocialModule.", "Plugin.GetRecommendUserTask", "appid=" + str1);
    LogUtil2.debug("SocialModule.", "Plugin.GetRecommendUserTask", "nonce=" + str2);
    LogUtil2.debug("SocialModule.", "Plugin.GetRecommendUserTask", "url=" + str4);
    LogUtil2.debug("SocialModule.", "Plugin.GetRecommendUserTask", "result="+str5);
    if (str5 != null) {
      str5 = CommonUtils.decodeResponse(str5, this.desKey);
      LogUtil2.debug("SocialModule.", "Plugin.GetRecommendUserTask", "GetRecommendUserTask result is "+str5);
      try {
        JSONObject localJSONObject = new JSONObject(str5);
        CommonUtils.formatFriendListField(this.context,localJSONObject, "data", 0L);
        CommonUtils.renameFriendFields(localJSONObject.getJSONObject("data").getJSONArray("recommusers"));
        str5 = localJSONObject.toString();
        LogUtil2.debug("SocialModule.", "Plugin.GetRecommendUserTask", "GetRecommendUserTask nick is "+str5);
      } catch(Exception localException) {
        str5 = null;
        SocialLog.error("Plugin.GetRecommendUserTask", "", localException);
      }
    }
    return str5;
  }

  @Override
  public final void execute(final Context context, final Intent intent, final IDispatcherCallback callback)
  {
    LogUtil2.debug("SocialModule.", "Plugin.GetRecommendUserTask", "run Entry!");
    this.context = context;
    new AsyncTask<Void, Void, String>() {
      @Override
      protected final String doInBackground(Void[] params) {
        LoginRetryHelper.StringSupplier localStringSupplier = new LoginRetryHelper.StringSupplier() {
          @Override
          public final String get() {
            GetRecommendUserTask task = GetRecommendUserTask.this;
            Context context = GetRecommendUserTask.this.context;
            return task.fetchRecommendUsers(intent);
          }
        };
        return LoginRetryHelper.requestString(GetRecommendUserTask.this.context, localStringSupplier);
      }

      @Override
      protected final void onPostExecute(String result) {
        String str2 = result;
        if (callback != null) {
          if (str2 == null) {
            LogUtil2.debug("SocialModule.", "Plugin.GetRecommendUserTask", "GetRecommendUserTask result is null");
            String str3 = CommonUtils.buildErrorJson(400, "http request exception");
            callback.onFinished(str3);
          } else {
            LogUtil2.debug("SocialModule.", "Plugin.GetRecommendUserTask", "GetRecommendUserTask result is "+str2);
            callback.onFinished(str2);
          }
        }
      }
    }
      .execute(new Void[0]);
  }
}
