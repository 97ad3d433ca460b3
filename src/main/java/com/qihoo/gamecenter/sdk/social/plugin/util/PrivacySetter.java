/*
 * Keeps the user's two privacy switches, contact access and adding the nickname to invite
 * messages, in SdkPrefs and uploads them to the server. uploadPrivacy reads both switches on the
 * calling thread, then sends them on a new thread through LoginRetryHelper. It also tracks a
 * per-user need-sync flag, which is set before the reply is examined and cleared only on a
 * confirmed success. As a result, isSyncNeeded reports true after any failed or unconfirmed
 * upload.
 */
package com.qihoo.gamecenter.sdk.social.plugin.util;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.common.util.Md5Util;
import com.qihoo.gamecenter.sdk.login.plugin.h.LoginUtils;
import com.qihoo.gamecenter.sdk.login.plugin.wrap.ServerAgentWrap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public final class PrivacySetter {

	private static PrivacySetter instance = new PrivacySetter();

	public static PrivacySetter getInstance() {
		return instance;
	}

	/**
	 * This switch lives in the default preferences, while the invite-nick switch and the sync flag
	 * live in the plugin file, so each setter must be paired with its matching reader.
	 */
	public static void setContactsAgreed(Context context, final boolean set) {
		SdkPrefs.putDefaultString(context, "usr_agree_access_contacts", set ? "true" : "false");
	}

	public static boolean isContactsAgreed(Context context) {
		String flag = SdkPrefs.getString2(context, "usr_agree_access_contacts");
		// Only the exact string "true" counts; a missing key reads as "" from getString2 and gives
		// false.
		return (flag != null) && (flag.equals("true"));
	}

	public static void setInviteNickAgreed(Context context, final boolean set) {
		SdkPrefs.putPluginString(context, "usr_agree_add_nick_to_invitemsg", set ? "true" : "false");
	}

	public static boolean isInviteNickAgreed(Context context) {
		String flag = SdkPrefs.getPluginString(context, "usr_agree_add_nick_to_invitemsg");
		return (flag != null) && (flag.equals("true"));
	}

	/**
	 * The key includes CurrentUser.getUserId(), so the flag is tracked separately for each user.
	 * Passing false removes the key rather than storing "false".
	 */
	static void syncPrivacyFlag(Context context, final boolean set) {
		if (set) {
			SdkPrefs.putPluginString(context,
					"user_privacy_setting_need_sync_" + CurrentUser.getUserId(),
					"true");
		} else {
			SdkPrefs.removePluginKeys(context, new String[] {
					"user_privacy_setting_need_sync_" + CurrentUser.getUserId() });
		}
	}

	public static boolean isSyncNeeded(Context context) {
		String flag = SdkPrefs.getPluginString(context, "user_privacy_setting_need_sync_" + CurrentUser.getUserId());
		return (flag != null) && (flag.equals("true"));
	}

	public final void uploadPrivacy(final Context context) {
		// The switches are read here, before the thread starts, so later changes do not alter this
		// upload.
		final boolean contactsAgreed = isContactsAgreed(context);
		final boolean inviteNickAgreed = isInviteNickAgreed(context);
		final Map map = new HashMap();
		map.put("sdkaccesscontact", contactsAgreed ? "on" : "off");
		map.put("sdkinvitefriendname", inviteNickAgreed ? "on" : "off");
		new Thread(new Runnable() {
			
			@Override
			public final void run() {
				LogUtil2.debug("SocialModule.", "Plugin.PrivacySetter", "syncToService Entry!", " fields = ", map);
				LoginRetryHelper.StringSupplier fetcher = new LoginRetryHelper.StringSupplier() {
					@Override
					public final String get() {
						// The supplier builds everything afresh on each call, so a retry after
						// auto-login gets a new nonce, token and secret key.
						List params = new ArrayList();
						String appid = AppInfo.getAppKey(context);
						String nonce = CommonUtils.generateUuid();
						String accessToken = CurrentUser.getSecondaryExtra();
						LoginUtils.ParamPair pair1 = new LoginUtils.ParamPair("appid", appid);
						params.add(pair1);
						LoginUtils.ParamPair pair2 = new LoginUtils.ParamPair("nonce", nonce);
						params.add(pair2);
						List params2 = new ArrayList();
						LoginUtils.ParamPair pair3 = new LoginUtils.ParamPair("access_token", accessToken);
						params2.add(pair3);
						String md5 = Md5Util.md5(CommonUtils.getDeviceId(context));
						LoginUtils.ParamPair pair4 = new LoginUtils.ParamPair("mid", md5);
						params2.add(pair4);
						// HashMap iteration order is unspecified, so the order of the two switch
						// parameters is not fixed.
						for (String key : (Set<String>) map.keySet()) {
							String value = (String)map.get(key);
							LoginUtils.ParamPair tempPair = new LoginUtils.ParamPair(key, value);
							params2.add(tempPair);
						}
						String secretKey = CommonUtils.generateRandomHex();
						String baseUrl = "https://relation.gamebox.app.example/9/user/setprivacy?";
						String queryUrl = CommonUtils.buildSignedUrl(baseUrl, params, params2, params2, secretKey);
						LogUtil2.debug("SocialModule.", "Plugin.PrivacySetter", "url = ", queryUrl);
						String  queryResult = ServerAgentWrap.fetchByUrl(context, queryUrl);
						// The reply is decoded with the same random secret key used to sign this
						// request.
						return CommonUtils.decodeResponse(queryResult, secretKey);
					}
				};
				String resultStr = LoginRetryHelper.requestString(context, fetcher);
				LogUtil2.debug("SocialModule.", "Plugin.PrivacySetter", "res = ", resultStr);
				// Set first so that an exception, an empty reply or a non-zero errno leaves the
				// flag marked for a later sync.
				PrivacySetter.syncPrivacyFlag(context, true);
				if (!TextUtils.isEmpty(resultStr)) {
					try {
						JSONObject json = new JSONObject(resultStr);
						int code = json.optInt("errno", -1);
						if (code == 0) {
							int status = json.getJSONObject("data").getInt("status");
							// Only errno 0 with data.status 1 clears the flag; a missing data
							// object throws and is ignored.
							if (1 == status) {
								PrivacySetter.syncPrivacyFlag(context, false);
							}
						}
					} catch (Exception exception) {
					}
				}
			}
		}).start();
	}
}
