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

	public static void setContactsAgreed(Context cxt, final boolean set) {
		SdkPrefs.putDefaultString(cxt, "usr_agree_access_contacts", set ? "true" : "false");
	}

	public static boolean isContactsAgreed(Context cxt) {
		String str = SdkPrefs.getString2(cxt, "usr_agree_access_contacts");
		return (str != null) && (str.equals("true"));
	}

	public static void setInviteNickAgreed(Context cxt, final boolean set) {
		SdkPrefs.putPluginString(cxt, "usr_agree_add_nick_to_invitemsg", set ? "true" : "false");
	}

	public static boolean isInviteNickAgreed(Context cxt) {
		String str = SdkPrefs.getPluginString(cxt, "usr_agree_add_nick_to_invitemsg");
		return (str != null) && (str.equals("true"));
	}

	static void syncPrivacyFlag(Context cxt, final boolean set) {
		if (set) {
			SdkPrefs.putPluginString(cxt,
					"user_privacy_setting_need_sync_" + CurrentUser.getUserId(),
					"true");
		} else {
			SdkPrefs.removePluginKeys(cxt, new String[] {
					"user_privacy_setting_need_sync_" + CurrentUser.getUserId() });
		}
	}

	public static boolean isSyncNeeded(Context paramContext) {
		String str = SdkPrefs.getPluginString(paramContext, "user_privacy_setting_need_sync_" + CurrentUser.getUserId());
		return (str != null) && (str.equals("true"));
	}

	public final void uploadPrivacy(final Context cxt) {
		final boolean boolean1 = isContactsAgreed(cxt);
		final boolean boolean2 = isInviteNickAgreed(cxt);
		final Map map = new HashMap();
		map.put("sdkaccesscontact", boolean1 ? "on" : "off");
		map.put("sdkinvitefriendname", boolean2 ? "on" : "off");
		new Thread(new Runnable() {
			
			@Override
			public final void run() {
				LogUtil2.debug("SocialModule.", "Plugin.PrivacySetter", "syncToService Entry!", " fields = ", map);
				LoginRetryHelper.StringSupplier fetcher = new LoginRetryHelper.StringSupplier() {
					@Override
					public final String get() {
						List params = new ArrayList();
						String appid = AppInfo.getAppKey(cxt);
						String nonce = CommonUtils.generateUuid();
						String accessToken = CurrentUser.getSecondaryExtra();
						LoginUtils.ParamPair pair1 = new LoginUtils.ParamPair("appid", appid);
						params.add(pair1);
						LoginUtils.ParamPair pair2 = new LoginUtils.ParamPair("nonce", nonce);
						params.add(pair2);
						List params2 = new ArrayList();
						LoginUtils.ParamPair pair3 = new LoginUtils.ParamPair("access_token", accessToken);
						params2.add(pair3);
						String md5 = Md5Util.md5(CommonUtils.getDeviceId(cxt));
						LoginUtils.ParamPair pair4 = new LoginUtils.ParamPair("mid", md5);
						params2.add(pair4);
						for (String key : (Set<String>) map.keySet()) {
							String value = (String)map.get(key);
							LoginUtils.ParamPair tempPair = new LoginUtils.ParamPair(key, value);
							params2.add(tempPair);
						}
						String secretKey = CommonUtils.generateRandomHex();
						String baseUrl = "https://relation.gamebox.app.example/9/user/setprivacy?";
						String queryUrl = CommonUtils.buildSignedUrl(baseUrl, params, params2, params2, secretKey);
						LogUtil2.debug("SocialModule.", "Plugin.PrivacySetter", "url = ", queryUrl);
						String  queryResult = ServerAgentWrap.fetchByUrl(cxt, queryUrl);
						return CommonUtils.decodeResponse(queryResult, secretKey);
					}
				};
				String resultStr = LoginRetryHelper.requestString(cxt, fetcher);
				String str = resultStr;
				LogUtil2.debug("SocialModule.", "Plugin.PrivacySetter", "res = ", resultStr);
				PrivacySetter.syncPrivacyFlag(cxt, true);
				if (!TextUtils.isEmpty(str)) {
					try {
						JSONObject json = new JSONObject(str);
						int code = json.optInt("errno", -1);
						if (code == 0) {
							int status = json.getJSONObject("data").getInt("status");
							if (1 == status) {
								PrivacySetter.syncPrivacyFlag(cxt, false);
							}
						}
					} catch (Exception localException) {
					}
				}
			}
		}).start();
	}
}
