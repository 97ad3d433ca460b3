/*
 * Fetches a list of recommended users from the social API on a background thread and passes the
 * resulting JSON text to a dispatcher callback. execute stores the caller's context and starts an
 * AsyncTask whose doInBackground hands fetchRecommendUsers to LoginRetryHelper.requestString.
 * onPostExecute then delivers that string, or a 400 error JSON when it is null.
 * fetchRecommendUsers builds a signed URL with a fresh random key kept in desKey, fetches it,
 * decodes the reply with that same key and reshapes its "data" object, so building and decoding
 * must happen within one call.
 */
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
  /**
   * Random hex key regenerated by every fetchRecommendUsers call; the same value goes into
   * buildSignedUrl and decodeResponse, so the reply is decoded with the key of the request that
   * produced it.
   */
  private String desKey;
  /**
   * Overwritten by execute before the background work starts, so the URL build and the fetch use
   * the dispatcher's context rather than the constructor's.
   */
  Context context;

  public GetRecommendUserTask(Context context)
  {
    this.context = context;
  }

  /**
   * Returns the reshaped JSON string, or null when the fetch returns null or when decoding,
   * parsing or field renaming throws; a null result makes onPostExecute report "http request
   * exception" with code 400.
   */
  final String fetchRecommendUsers(Intent request)
  {
    ArrayList params = new ArrayList();
    String appKey = AppKeyUtil.getAppKey(this.context, request);
    String nonce = CommonUtils.generateUuid();
    String accessToken = CurrentUser.getSecondaryExtra();
    params.add(new LoginUtils.ParamPair("appid", appKey));
    params.add(new LoginUtils.ParamPair("nonce", nonce));
    // access_token is kept apart from appid and nonce and passed to buildSignedUrl in its own
    // list.
    ArrayList signedParams = new ArrayList();
    signedParams.add(new LoginUtils.ParamPair("access_token", accessToken));
    this.desKey = CommonUtils.generateRandomHex();
    String url = CommonUtils.buildSignedUrl("http://social-api.example/9/friend/getrecommuser?", params, signedParams, signedParams, this.desKey);
    String result = ServerAgentWrap.fetchByUrl(this.context, url);
    LogUtil2.debug("SocialModule.", "Plugin.GetRecommendUserTask", "appid=" + appKey);
    LogUtil2.debug("SocialModule.", "Plugin.GetRecommendUserTask", "nonce=" + nonce);
    LogUtil2.debug("SocialModule.", "Plugin.GetRecommendUserTask", "url=" + url);
    LogUtil2.debug("SocialModule.", "Plugin.GetRecommendUserTask", "result="+result);
    if (result != null) {
      result = CommonUtils.decodeResponse(result, this.desKey);
      LogUtil2.debug("SocialModule.", "Plugin.GetRecommendUserTask", "GetRecommendUserTask result is "+result);
      try {
        JSONObject json = new JSONObject(result);
        // A reply lacking "data" or "data.recommusers" throws in these two calls; the catch below
        // turns the whole result into null rather than returning a partly reshaped object.
        CommonUtils.formatFriendListField(this.context,json, "data", 0L);
        CommonUtils.renameFriendFields(json.getJSONObject("data").getJSONArray("recommusers"));
        result = json.toString();
        LogUtil2.debug("SocialModule.", "Plugin.GetRecommendUserTask", "GetRecommendUserTask nick is "+result);
      } catch(Exception exception) {
        result = null;
        SocialLog.error("Plugin.GetRecommendUserTask", "", exception);
      }
    }
    return result;
  }

  @Override
  public final void execute(final Context context, final Intent intent, final IDispatcherCallback callback)
  {
    LogUtil2.debug("SocialModule.", "Plugin.GetRecommendUserTask", "run Entry!");
    this.context = context;
    // Per the AsyncTask contract, doInBackground runs off the main thread and onPostExecute runs
    // on it, so the network call never blocks the UI thread that delivers the callback.
    new AsyncTask<Void, Void, String>() {
      @Override
      protected final String doInBackground(Void[] params) {
        LoginRetryHelper.StringSupplier fetchCall = new LoginRetryHelper.StringSupplier() {
          @Override
          public final String get() {
            return GetRecommendUserTask.this.fetchRecommendUsers(intent);
          }
        };
        // The fetch is wrapped as a supplier so LoginRetryHelper invokes it itself; whatever
        // string requestString returns, including null, becomes the task result.
        return LoginRetryHelper.requestString(GetRecommendUserTask.this.context, fetchCall);
      }

      @Override
      protected final void onPostExecute(String result) {
        // With no callback the result is discarded without any log entry.
        if (callback != null) {
          if (result == null) {
            LogUtil2.debug("SocialModule.", "Plugin.GetRecommendUserTask", "GetRecommendUserTask result is null");
            callback.onFinished(CommonUtils.buildErrorJson(400, "http request exception"));
          } else {
            LogUtil2.debug("SocialModule.", "Plugin.GetRecommendUserTask", "GetRecommendUserTask result is "+result);
            callback.onFinished(result);
          }
        }
      }
    }
      .execute(new Void[0]);
  }
}
