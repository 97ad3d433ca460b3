/*
 * Answers a friend-list request from the dispatcher on a background AsyncTask and hands the
 * resulting JSON string to the callback in onPostExecute. When CurrentUser.isExitEnabled is true,
 * it only reads the offline cache keyed by start and count. Otherwise it calls the friend API and
 * merges the reply with the per-user inner cache through the lasttime/refresh exchange. It then
 * reformats the list fields, removes the listed friends from the contacts database, and updates
 * both caches. A null result becomes an error JSON with code 400 before reaching the callback.
 */
package com.qihoo.gamecenter.sdk.social.plugin.friend;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.ActionDispatcher;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.login.plugin.h.LoginUtils;
import com.qihoo.gamecenter.sdk.login.plugin.h.ResponseData;
import com.qihoo.gamecenter.sdk.login.plugin.wrap.ServerAgentWrap;
import com.qihoo.gamecenter.sdk.social.plugin.cache.InnerUserCache;
import com.qihoo.gamecenter.sdk.social.plugin.cache.OfflineCache;
import com.qihoo.gamecenter.sdk.social.plugin.cache2.ContactsDatabase;
import com.qihoo.gamecenter.sdk.social.plugin.util.CommonUtils;
import com.qihoo.gamecenter.sdk.social.plugin.util.SdkPrefs;
import com.qihoo.gamecenter.sdk.social.plugin.util.SocialLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FriendListFetcher
  implements ActionDispatcher.Executable
{
  Context context;
  /**
   * Holds the key generated for the latest online request. Within one run, buildSignedUrl and
   * checkRelationshipResult both read this value.
   */
  String  desKey;

  public FriendListFetcher(Context context) {
    this.context = context;
  }

  @Override
  public final void execute(final Context callerContext, final Intent intent, final IDispatcherCallback callback) {
    LogUtil2.debug("SocialModule.", "Plugin.GetFriendsListTask", "begin GetFriendsListTask... ");
    if (CurrentUser.isExitEnabled()) {
      // Offline mode: answer from the locally cached result only
      LogUtil2.debug("SocialModule.", "GetFriendsListTaskOfflineMode", "run Entry!");
      new AsyncTask()
      {
        @Override
        protected final Object doInBackground(Object[] params) {
          Object result = null;
          // With no stored login user, or no cached entry for this page, the callback gets an
          // error JSON with code 0 and "no data found" instead of null.
          if (TextUtils.isEmpty(SdkPrefs.getLoginUser(callerContext))) {
            result = "no data found";
            result = CommonUtils.buildErrorJson(0, (String)result);
          } else {
            String key = FriendListFetcher.CacheKeys.buildCacheKey(intent);
            result = OfflineCache.getUserCache(callerContext, key);
            if (TextUtils.isEmpty((CharSequence)result)) {
               result = "no data found";
               result = CommonUtils.buildErrorJson(0, (String) result);
            }
          }
          return result;

        }

        @Override
        protected final void onPostExecute(Object resultObject) {
          String result = (String) resultObject;
          if (callback == null) {
            return;
          }
          if (result == null) {
             LogUtil2.debug("SocialModule.", "GetFriendsListTaskOfflineMode", "GetFriendsListTask result is null");

            resultObject = "http request exception";
            result = CommonUtils.buildErrorJson(400, (String)resultObject);
            callback.onFinished(result);
          } else {
            LogUtil2.debug("SocialModule.", "GetFriendsListTaskOfflineMode", "GetFriendsListTask result is " + result);
            callback.onFinished(result);
          }
        }
      }
      .execute(new Void[0]);
    }
    else {
      new AsyncTask()
      {
        // Set by handleRefresh to true when the server reported no change and the cached list was
        // returned. That makes fetchFriendList skip formatting, contact cleanup and saving the
        // inner cache.
        private boolean upToDate = false;

        private String fetchFriendList() {
          // start and count may be absent. They are then added to the request as they are and also
          // shape the offline cache key.
          String start = intent.getStringExtra("start");
          String count = intent.getStringExtra("count");
          String cachedData = null;
          String lastTime = "0";
          boolean fetchPlatformFriends = intent.getBooleanExtra("fetch_platform_friends", false);
          boolean lastFetchPlatformFriends = false;
          // The previous flag is read before the new one is stored, so the check below compares
          // against the last request's choice. For example, false last time and true now means
          // this call bypasses the inner cache.
          lastFetchPlatformFriends = SdkPrefs.getPluginBoolean(FriendListFetcher.this.context, "last_fetch_platform_friend_param");
          SdkPrefs.putPluginBoolean(FriendListFetcher.this.context, "last_fetch_platform_friend_param", fetchPlatformFriends);

          // Paging requests and a changed platform flag bypass the inner cache
          if (((TextUtils.isEmpty(start)) || (TextUtils.isEmpty(count))) && (lastFetchPlatformFriends == fetchPlatformFriends)) {
            // With a non-empty inner cache, its stored lasttime is sent so the server can answer
            // that nothing changed; otherwise lasttime stays "0".
            String innerCache = InnerUserCache.getGameFriendListCacheData(FriendListFetcher.this.context, CurrentUser.getUserId());
            cachedData = innerCache;
            if (!TextUtils.isEmpty(innerCache)) {
              cachedData = innerCache;
              lastTime = InnerUserCache.getGameFriendListLastTime(FriendListFetcher.this.context, CurrentUser.getUserId());
              LogUtil2.debug("SocialModule.", "Plugin.GetFriendsListTask", "have inner cache lasttime: " + lastTime);
            }
          }


          String url1 = "http://friends-api.example/9";
          String apiUrl;
          if (fetchPlatformFriends) {
            apiUrl = url1 + "/friend/get?";
          } else {
            apiUrl = url1 + "/friend/getapp?";
          }

          List<LoginUtils.ParamPair> params1 = new ArrayList<>();

          String appId = AppInfo.getAppKey(FriendListFetcher.this.context);
          String nonce = CommonUtils.generateUuid();
          String ext = CurrentUser.getSecondaryExtra();
          params1.add(new LoginUtils.ParamPair("appid", appId));
          params1.add(new LoginUtils.ParamPair("nonce", nonce));
          params1.add(new LoginUtils.ParamPair("start", start));
          params1.add(new LoginUtils.ParamPair("count", count));
          params1.add(new LoginUtils.ParamPair("lasttime", lastTime));
          List<LoginUtils.ParamPair> params2 = new ArrayList<>();
          params2.add(new LoginUtils.ParamPair("access_token", ext));
          // A fresh key is made per request and stored in the field, then reused to check the
          // reply in checkRelationshipResult.
          FriendListFetcher.this.desKey = CommonUtils.generateRandomHex();
          String url2 = CommonUtils.buildSignedUrl(apiUrl, params1, params2, params2, FriendListFetcher.this.desKey);
          String result = ServerAgentWrap.fetchByUrl(FriendListFetcher.this.context, url2);
          LogUtil2.debug("SocialModule.", "Plugin.GetFriendsListTask", "appid=" + appId);
          LogUtil2.debug("SocialModule.", "Plugin.GetFriendsListTask", "nonce=" + nonce);
          LogUtil2.debug("SocialModule.", "Plugin.GetFriendsListTask", "start=" + start);
          LogUtil2.debug("SocialModule.", "Plugin.GetFriendsListTask", "count=" + count);
          LogUtil2.debug("SocialModule.", "Plugin.GetFriendsListTask", "lasttime=" + lastTime);
          LogUtil2.debug("SocialModule.", "Plugin.GetFriendsListTask", "url=" + url2);
          LogUtil2.debug("SocialModule.", "Plugin.GetFriendsListTask", "result=" + result);

          ResponseData rd = CommonUtils.checkRelationshipResult("Plugin.GetFriendsListTask", FriendListFetcher.this.context, result, FriendListFetcher.this.desKey, url2);
          // When the check yields no ResponseData or no JSON, the raw server text is returned
          // unchanged and neither cache is touched.
          if ((rd != null) && (rd.json != null)) {
            // handleRefresh returns either the reshaped new list or the cached string, and sets
            // upToDate to match.
            result = handleRefresh(cachedData, rd.json);
            LogUtil2.debug("SocialModule.", "Plugin.GetFriendsListTask", "GetFriendsListTask result conver format res: " + result);

            if (!upToDate) {
              // The inner cache is written only when the stored position preference equals
              // 0xFFFFFFFF, which is -1 as an int.
              boolean canSaveCache = (0xFFFFFFFF == SdkPrefs.getDefaultInt(FriendListFetcher.this.context, "plugin_contact_quert_position"));
               LogUtil2.debug("SocialModule.", "Plugin.GetFriendsListTask", "canSaveCache = " + canSaveCache);
              try {
                // If formatting fails, the error is logged and the unformatted result still goes
                // on to the contact cleanup and the caches.
                JSONObject resultJson = new JSONObject(result);
                CommonUtils.formatFriendListField(FriendListFetcher.this.context, resultJson, "data", 3L);
                CommonUtils.formatFriendListOf(resultJson, "data");
                result = resultJson.toString();
                LogUtil2.debug("SocialModule.", "Plugin.GetFriendsListTask", "GetFriendsListTask nick and avatar is " + result);
              } catch (JSONException e) {
                SocialLog.error("Plugin.GetFriendsListTask", "", e);
               }
              try {
                // saveFriendContacts parses its own copy, so removing weibouid there leaves result
                // unchanged. Any exception it throws is swallowed so the fetch still returns a
                // result.
                FriendListFetcher.saveFriendContacts(FriendListFetcher.this.context, result, appId);
              } catch (Exception e) {

              }
              if (canSaveCache) {
                 LogUtil2.debug("SocialModule.", "Plugin.GetFriendsListTask", "save cache: " + result);
                 InnerUserCache.setGameFriendListCacheData(FriendListFetcher.this.context, CurrentUser.getUserId(), result);
               }
             }
            // Only a result whose errno is 0 replaces the offline entry for this start/count page.
            // Up-to-date results from the inner cache are saved here too.
            if (CurrentUser.isLoginEnabled()) {
              String cacheKey = FriendListFetcher.CacheKeys.buildCacheKey(intent);
              if (!TextUtils.isEmpty(result)) {
                try {
                  if (new JSONObject(result).optInt("errno", -1) == 0) {
                    OfflineCache.clearUserCache(FriendListFetcher.this.context, cacheKey);
                    OfflineCache.saveUserCache(FriendListFetcher.this.context, cacheKey, result);
                  }
                } catch (JSONException e) {
                  SocialLog.info("Plugin.GetFriendsListTask", "GetRankListTask setCache error is " + e.getLocalizedMessage());
                  SocialLog.error("Plugin.GetFriendsListTask", "", e);
                }
              }
            }
           }
          return result;
        }

        // Merges a checked reply with the cached list. With errno 0 and refresh 1, it stores the
        // new lasttime, replaces data with data.friendlist and returns the reshaped reply. For
        // example, {errno:0,data:{refresh:1,lasttime:"5",friendlist:[a]}} becomes
        // {errno:0,data:[a]}. With errno 0 and any other refresh, it returns cachedData, which is
        // null when no inner cache was read. Any other errno, or a JSON error, returns the reply
        // unchanged.
        private String handleRefresh(String cachedData, JSONObject response) {
          boolean upToDateFlag = false;
          try {
          int errno = response.optInt("errno", -1);
          if (errno == 0) {
            JSONObject data = response.getJSONObject("data");
            int refresh = data.optInt("refresh", 0);
            boolean needRefresh = (1 == refresh);
            if (needRefresh) {
               LogUtil2.debug("SocialModule.", "Plugin.GetFriendsListTask", "need refresh friend list");
              String lastTime = data.optString("lasttime",
                "0");

              InnerUserCache.setGameFriendListLastTime(FriendListFetcher.this.context, CurrentUser.getUserId(), lastTime);
              JSONArray friendList = data.getJSONArray("friendlist");
              // data is removed and put back as the bare array, which is the shape
              // saveFriendContacts reads with optJSONArray("data").
              response.remove("data");
              response.put("data", friendList);
              cachedData = response.toString();
              this.upToDate = false;
              return (String)cachedData;
            }
            LogUtil2.debug("SocialModule.", "Plugin.GetFriendsListTask", "need not refresh friend list");
            upToDateFlag = true;

            this.upToDate = upToDateFlag;
            return (String)cachedData;
          }
        } catch (Exception e) {
          SocialLog.error("Plugin.GetFriendsListTask", "", e);
        }
        // Reached when errno is not 0 or when getJSONObject or getJSONArray throws.
        this.upToDate = false;
        return response.toString();
      }

     @Override
     protected final Object doInBackground(Object[] params) {
       return fetchFriendList();
     }

      @Override
      protected final void onPostExecute(Object resultObject) {
        String result = (String)resultObject;
        if (callback == null) {
          return;
        }
        // Null comes from a failed fetch or from handleRefresh returning missing cache data. The
        // callback then receives a 400 error JSON instead.
        if (result == null) {
          LogUtil2.debug("SocialModule.", "Plugin.GetFriendsListTask", "GetFriendsListTask result is null");

          resultObject = "http request exception";
          result = CommonUtils.buildErrorJson(400, (String)resultObject);
          callback.onFinished(result);
        } else {
          LogUtil2.debug("SocialModule.", "Plugin.GetFriendsListTask", "GetFriendsListTask result is " + result);
          callback.onFinished(result);
        }
      }
    }
              .execute(new Void[0]);
    }
  }

  /**
   * Walks each element of the data array, collecting id and qid into one list and phone and
   * weibouid into their own lists. Empty strings are skipped, and an element with both id and qid
   * adds both. It then asks the contacts database to remove the matching entries for appId.
   */
  public static void saveFriendContacts(Context context, String friendsJson, String appId)
          throws JSONException
  {
    LogUtil2.debug("SocialModule.", "Plugin.GetFriendsListTask", "clearContactDB Entry!");
    JSONObject datajosn = new JSONObject(friendsJson);
    JSONArray freindarray = datajosn.optJSONArray("data");
    List<String> qids = new ArrayList<String>();
    List<String> phones = new ArrayList<String>();
    List<String> weibouids = new ArrayList<String>();
    for (int i = 0; i < freindarray.length(); i++) {
      JSONObject jsonobject = freindarray.getJSONObject(i);
      String id = jsonobject.optString("id", "");
      if (!TextUtils.isEmpty(id)) {
        qids.add(id);
      }
      String qid = jsonobject.optString("qid", "");
      if (!TextUtils.isEmpty(qid)) {
        qids.add(qid);
      }
      String phone = jsonobject.optString("phone", "");
      if (!TextUtils.isEmpty(phone)) {
        phones.add(phone);
      }
      if (jsonobject.has("weibouid")) {
        String weibouid = jsonobject.optString("weibouid", "");
        if (!TextUtils.isEmpty(weibouid)) {
          weibouids.add(weibouid);
        }
        // This removal changes only this method's parsed copy of the JSON.
        jsonobject.remove("weibouid");
      }
    }
    ContactsDatabase.getInstance(context).removeContactsByIds(qids, phones, weibouids, appId);
  }

  static final class CacheKeys
  {
    /**
     * A missing extra appears as "null" in the key. For example, start=0 and count=20 give
     * GetFriendsListTaskCache_0_20, and no extras give GetFriendsListTaskCache_null_null.
     */
    public static String buildCacheKey(Intent intent) {
      return "GetFriendsListTaskCache_" + intent.getStringExtra("start") + "_" + intent.getStringExtra("count");
    }
  }
}
