/*
 * Runs on the guide's handler with the '|'-separated action list built by GuideCheckRunnable, and
 * opens at most one ContainerActivity screen for it, or reports null through the guide when
 * nothing applies. Each screen gets a callback registered in CallbackRegistry, and its id travels
 * in the intent. When the screen finishes, the callback parses its JSON reply, adds the action
 * name with the value 1, and passes it to ModifyInfoGuide.notifyResult.
 */
package com.qihoo.gamecenter.sdk.login.plugin.task;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.login.plugin.h.ErrorReporter;

import org.json.JSONException;
import org.json.JSONObject;

 final class GuideActionRunnable implements Runnable {
  final ModifyInfoGuide guide;

 final String message;

 GuideActionRunnable(ModifyInfoGuide guide, String message) {
 this.guide = guide;
 this.message = message;
}

 @Override
 public final void run() {
 ModifyInfoGuide guide = this.guide;
 String msg = this.message;

// A null or empty message, as posted after a failed account check, goes straight to
// notifyResult(null).
if (!TextUtils.isEmpty(msg)) {
 // The nickname step is checked first and returns after launching, so "bind_phone|modify_nick|"
 // opens the nickname screen. If canShow is false here, the bind and headshot checks still run.
 if ((msg.contains("modify_nick")) && (guide.canShow())) {
 Context context = guide.context;
 Intent intent = new Intent();
 intent.putExtra("function_code", 264);
 intent.putExtra("screen_orientation", guide.screenOrientation);
 intent.putExtra("login_bg_transparent", guide.loginBgTransparent);
 intent.putExtra("is_from_login", true);
 // Only the nickname screen also sets login_show_close_icon to false.
 intent.putExtra("login_show_close_icon", false);
 intent.setClassName(context.getPackageName(), "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
 intent.putExtra("callback_id", CallbackRegistry.register(new IDispatcherCallback()
{
 @Override
 public final void onFinished(String data)
{
 LogUtil2.debug("LoginModule.", "Plugin.ModifyInfoGuidTask", "runModifyNickNameTask res: " + data);
 JSONObject result = null;

 // Empty data or a reply that is not JSON leaves result null, so notifyResult is still called,
 // with null.
 if (!TextUtils.isEmpty(data)) {
 try {
 result = new JSONObject(data);
 result.put("modify_nick", 1);
} catch (Exception e) {
 ErrorReporter.errorWithThrowable("Plugin.ModifyInfoGuidTask", "", e);
	}

	}

	guide.notifyResult(result);
}
}));
 context.startActivity(intent);
 return;

	}

 // Binding the phone outranks the headshot step; only one of them is launched.
 if ((msg.contains("bind_phone")) && (guide.canShow())) {
 Context context = guide.context;
 Intent intent = new Intent();
 intent.putExtra("function_code", 261);
 intent.putExtra("screen_orientation", guide.screenOrientation);
 intent.putExtra("login_bg_transparent", guide.loginBgTransparent);
 intent.putExtra("is_from_login", true);
 intent.setClassName(context.getPackageName(), "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
 intent.putExtra("callback_id", CallbackRegistry.register(new IDispatcherCallback()
{
 @Override
 public final void onFinished(String data)
{
 String res = data;
 LogUtil2.debug("LoginModule.", "Plugin.ModifyInfoGuidTask", "runBindPhoneNumberTask res = " + res);
 JSONObject result = null;

if (!TextUtils.isEmpty(res)) {
 try {
 result = new JSONObject(res);
 result.put("bind_phone", 1);
 } catch (JSONException e) {
 ErrorReporter.errorWithThrowable("Plugin.ModifyInfoGuidTask", "", e);
	}

	}

	guide.notifyResult(result);
}
}));
 context.startActivity(intent);

}

 else if ((msg.contains("modify_head")) && (guide.canShow())) {
 Context context = guide.context;
 Intent intent = new Intent();
 intent.putExtra("function_code", 262);
 intent.putExtra("screen_orientation", guide.screenOrientation);
 intent.putExtra("login_bg_transparent", guide.loginBgTransparent);
 intent.putExtra("is_from_login", true);
 intent.setClassName(context.getPackageName(), "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
 intent.putExtra("callback_id", CallbackRegistry.register(new IDispatcherCallback()
{
 @Override
 public final void onFinished(String data)
{
 LogUtil2.debug("LoginModule.", "Plugin.ModifyInfoGuidTask", "runModifyHeadShotTask res: " + data);
 JSONObject result = null;

if (!TextUtils.isEmpty(data)) {
 try {
 result = new JSONObject(data);
 result.put("modify_head", 1);
 } catch (Exception e) {
ErrorReporter.errorWithThrowable("Plugin.ModifyInfoGuidTask", "", e);
	}

	}

 guide.notifyResult(result);
}
}));
 context.startActivity(intent);

} else {
 // Reached when the message names neither remaining action or canShow refuses them.
 guide.notifyResult(null);
}

}

else
guide.notifyResult(null);
}
}
