/*
 * Post-processes a login result JSON string. On errno 0 it starts a prefetch or payment module and
 * syncs the privacy flags. It also stores the phone number on CurrentUser, formats user and friend
 * data, and removes token, id and privacy keys before returning the re-serialized string. Each
 * step has its own try block, so a missing JSON path skips only that step. Any other errno, or
 * input that fails to parse, returns the input unchanged. In every case a background thread then
 * clears the contacts database and the stale phone cache.
 */
package com.qihoo.gamecenter.sdk.social.plugin;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.common.util.Md5Util;
import com.qihoo.gamecenter.sdk.pay.modules.PaymentModule;
import com.qihoo.gamecenter.sdk.social.plugin.cache2.ContactsDatabase;
import com.qihoo.gamecenter.sdk.social.plugin.cache2.PhoneMd5MemCache;
import com.qihoo.gamecenter.sdk.social.plugin.util.CommonUtils;
import com.qihoo.gamecenter.sdk.social.plugin.util.PrivacySetter;
import com.qihoo.gamecenter.sdk.social.plugin.util.SocialLoginBase;
import com.qihoo.gamecenter.sdk.social.plugin.util.SocialLog;
import com.qihoo.gamecenter.sdk.support.action.PrefetchTask;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SocialInitializer
{
    public static String initFromLoginResult(final Context context, String resStr)
    {
        LogUtil2.debug("SocialModule.", "SocialInitializer", "initFromLoginResult Entry! res = ", resStr);
        // Cache generation starts on every call, before parsing and whatever the result.
        PhoneMd5MemCache.getInstance().startGenCache(context);
        try
        {
            JSONObject json = new JSONObject(resStr);
            // A missing errno counts as -1, so only an explicit 0 is processed.
            int errno = json.optInt("errno", -1);
            if (errno == 0)
            {
            	// After a successful login exactly one module runs, chosen by payEnabled, each
            	// called with a null intent and callback.
            	if(!SocialLoginBase.payEnabled){
            		PrefetchTask dispatcher = new PrefetchTask();
                	dispatcher.execute(context, null, null);
            	}else{
            		PaymentModule dispatcher = new PaymentModule();
            		dispatcher.execute(context, null, null);
            	}

                applyPrivacySettings(context, json);

                try
                {
                    JSONObject data = json.getJSONObject("data");
                    JSONObject login = data.getJSONObject("user_login_res");
                    JSONObject dataObj = login.getJSONObject("data");
                    String phoneNumber = dataObj.getString("phone");
                    // The phone number is kept on CurrentUser and then removed from the data
                    // returned to the caller. If any key on the path is absent, the whole block is
                    // skipped and the phone stays in the result.
                    CurrentUser.setExtraInfo(phoneNumber);
                    CommonUtils.removeJsonKey(dataObj, "phone");
                }
                catch (Exception e)
                {
                    // do nothing
                }

                try
                {
                    if (json.optInt("errno", -1) == 0)
                    {
                        JSONObject data = json.getJSONObject("data");
                        JSONObject login = data.getJSONObject("user_login_res");
                        CommonUtils.formatUserInfo(context, login);
                        JSONObject dataObjInLoginRes = login.getJSONObject("data");
                        // optJSONArray returns null when newfriends is absent, and that null is
                        // passed to both helpers.
                        JSONArray newfriends = dataObjInLoginRes.optJSONArray("newfriends");
                        CommonUtils.formatFriendList(context, newfriends, 2L);
                        CommonUtils.renameFriendFields(newfriends);
                    }
                }
                catch (Exception e)
                {
                    SocialLog.error("SocialInitializer", "convertNicks error", e);
                }

                // Must run after applyPrivacySettings, which reads the privacy object removed
                // here. Catching Throwable keeps even errors from stopping the re-serialization
                // below.
                try
                {
                    JSONObject data = json.getJSONObject("data");
                    JSONObject login = data.getJSONObject("user_login_res");
                    JSONObject dataObj = login.getJSONObject("data");
                    CommonUtils.removeJsonKey(dataObj, "weiboexpire");
                    CommonUtils.removeJsonKey(dataObj, "weibotoken");
                    CommonUtils.removeJsonKey(dataObj, "weiboexpire");
                    CommonUtils.removeJsonKey(dataObj, "qid");
                    CommonUtils.removeJsonKey(dataObj, "privacy");
                    CommonUtils.removeJsonKey(dataObj, "lastprivacy");
                    // If accessinfo or user_me is missing, the keys above are already removed and
                    // only the id removal is skipped.
                    JSONObject accessInfo = dataObj.getJSONObject("accessinfo");
                    JSONObject userMe = accessInfo.getJSONObject("user_me");
                    CommonUtils.removeJsonKey(userMe, "id");
                }
                catch (Throwable e)
                {
                    SocialLog.error("SocialInitializer", "trim login res erro!", e);
                    e.printStackTrace();
                }

                // The JSON object was edited in place, so this string reflects every removal made
                // by the blocks above.
                resStr = json.toString();
            }
        }
        catch (Exception exc)
        {
            SocialLog.error("SocialInitializer", "initFromLoginResult error!", exc);
        }
        // Cleanup runs on a new thread after every call, success or not, and the method returns
        // without waiting for it.
        new Thread()
        {
            @Override
            public final void run()
            {
                ContactsDatabase.getInstance(context).clearContacts();
                PhoneMd5MemCache.getInstance().clearStaleDbCache(context);
                super.run();
            }
        }.start();
        return resStr;
    }

    /**
     * Either uploads the local privacy choice when a sync is pending, or resets both consent flags
     * to false. In the second case each flag is set back to true only if the MD5 of this app's key
     * appears in the matching server list.
     */
    private static void applyPrivacySettings(Context context, JSONObject json)
    {
        if (PrivacySetter.getInstance().isSyncNeeded(context))
        {
            PrivacySetter.getInstance().uploadPrivacy(context);
        }
        else
        {
            if (json == null)
            {
                return;
            }

            PrivacySetter.getInstance().setContactsAgreed(context, false);
            PrivacySetter.getInstance().setInviteNickAgreed(context, false);

            // Hash of the app key, compared with each server entry. For example, if
            // sdkaccesscontact holds ["x", local], the contacts flag becomes true at the second
            // entry and the loop stops.
            String local = Md5Util.md5(AppInfo.getAppKey(context));

            try
            {
                JSONObject data = json.getJSONObject("data");
                JSONObject login = data.getJSONObject("user_login_res");
                JSONObject loginDataObj = login.getJSONObject("data");
                JSONObject privacy = loginDataObj.getJSONObject("privacy");
                JSONArray array = privacy.optJSONArray("sdkaccesscontact");
                int len = array == null ? 0 : array.length();
                for (int i = 0; i < len; i++)
                {
                    String server = array.getString(i);
                    if (local.equals(server))
                    {
                        PrivacySetter.getInstance().setContactsAgreed(context, true);
                        break;
                    }
                }

                // Unlike the first list, this one uses getJSONArray, so a missing
                // sdkinvitefriendname throws into the catch. The invite flag then stays false,
                // while a contacts flag set above stays true.
                array = privacy.getJSONArray("sdkinvitefriendname");
                len = array.length();
                for (int i = 0; i < len; i++)
                {
                    String server = array.getString(i);
                    if (local.equals(server))
                    {
                        PrivacySetter.getInstance().setInviteNickAgreed(context, true);
                    }
                }
            }
            catch (Exception e)
            {
                SocialLog.error("SocialInitializer", "applyPrivacySettings error!", e);
            }
        }
    }
}
