/*
 * Runs on a worker thread started by ModifyInfoGuide.show. It fetches the user's account info,
 * decides which profile steps to suggest, and posts a GuideActionRunnable back to the guide's
 * handler. A nonzero errno, a missing data object, or a response that fails to parse all lead to
 * posting a null action list instead.
 */
package com.qihoo.gamecenter.sdk.login.plugin.task;

import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.login.plugin.profile.ProfileUtils;
import com.qihoo.gamecenter.sdk.login.plugin.h.ErrorReporter;
import com.qihoo.gamecenter.sdk.login.plugin.h.LoginUtils;
import com.qihoo.gamecenter.sdk.login.plugin.h.PluginPrefs;
import com.qihoo.gamecenter.sdk.login.plugin.wrap.ServerAgentWrap;

import org.json.JSONObject;

 public final class GuideCheckRunnable implements Runnable {
  final ModifyInfoGuide guide;

 final String info;

 public GuideCheckRunnable(ModifyInfoGuide guide, String info) {
 this.guide = guide;
 this.info = info;
}

 @Override
 public final void run() {
int isHasPhone = 0;
String accountInfoUrl = ProfileUtils.buildAccountInfoUrl(this.guide.context, this.info, "q");
LogUtil2.debug("LoginModule.", "Plugin.ModifyInfoGuidTask", "get account info url = " + accountInfoUrl);
String runRes = ServerAgentWrap.fetchByUrl(this.guide.context, accountInfoUrl);
LogUtil2.debug("LoginModule.", "Plugin.ModifyInfoGuidTask", "get account info res = " + runRes);

try {
JSONObject res = new JSONObject(runRes);

int erno = res.optInt("errno", -1);
if (erno == 0) {
 JSONObject data = res.optJSONObject("data");
 if (data != null) {
 // pending guide actions, each followed by '|'
 String actions = "";
 boolean refuseBindPhone = PluginPrefs.readBoolean(this.guide.context, "gamecenter_sdk_plugin_key_refuse_bind");
 boolean isRefuseOnce = PluginPrefs.readBoolean(this.guide.context, CurrentUser.getUserId());

 // The phone step needs flag 2 and both refusal preferences unset, one global and one keyed by the
 // user id. It is added when secmobile has no number.
 if (!refuseBindPhone && !isRefuseOnce && LoginUtils.hasFlag(this.guide.flags, 2)) {
 JSONObject phone = data.optJSONObject("secmobile");
 if (phone != null) {
 String number = phone.optString("number", null);
 if (!TextUtils.isEmpty(number)) {
 isHasPhone = 1;
}

}
 
 if (isHasPhone == 0) {
 actions = actions + "bind_phone|";
}
	}

 if (LoginUtils.hasFlag(this.guide.flags, 1)) {
 String nickName = data.optString("nickname", null);
 // Example: with flag 1, a nickname of "360U123", or no nickname at all, appends modify_nick|.
 if ((TextUtils.isEmpty(nickName)) || (nickName.startsWith("360U"))) {
 actions = actions + "modify_nick|";
	}

	} boolean allowShowModifyHeadDialog = ProfileUtils.isHeadshotAllowed(this.guide.context, CurrentUser.getUserId());
 boolean refuseModifyHead = ProfileUtils.isHeadshotRefused(this.guide.context, CurrentUser.getUserId());
 int existHeadPortrait = data.optInt("head_flag", 0);
 // With flag 4 and neither headshot preference set, head_flag 1 queues the headshot step. Any
 // other value instead stores true under the headshot key plus the user id.
 if ((!allowShowModifyHeadDialog) && (!refuseModifyHead) && (LoginUtils.hasFlag(this.guide.flags, 4))) {
 if (1 == existHeadPortrait) {
 actions = actions + "modify_head|";
} else {
 PluginPrefs.saveBoolean(this.guide.context, "gamecenter_sdk_plugin_key_headshot" + CurrentUser.getUserId(), true);
}

}

 // Returning here skips the null post below, so exactly one GuideActionRunnable is posted per run.
 this.guide.handler.post(new GuideActionRunnable(this.guide, actions));
 return;
}

}

}
  catch (Exception e) {
ErrorReporter.errorWithThrowable("Plugin.ModifyInfoGuidTask", "", e);
}

this.guide.handler.post(new GuideActionRunnable(this.guide, null));
}
}
