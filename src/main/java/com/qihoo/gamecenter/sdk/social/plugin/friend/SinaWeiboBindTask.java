/*
 * Checks the current user's binding state for the social platform and, when it is not bound,
 * starts the bind screen. A background task builds a signed request from the app key, a fresh
 * nonce and the user's token, then decodes the response with a random key made for that attempt;
 * LoginRetryHelper drives the attempts. Back on the UI thread, status 1 is passed to the caller
 * with its bind URL removed. Any other status opens the container activity with the bind URL and a
 * registered callback, which later reports a synthesized status of 1 or 0. A network failure
 * yields a 400 error JSON, and a nonzero errno or unparsable reply is forwarded as it is.
 */
package com.qihoo.gamecenter.sdk.social.plugin.friend;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.qihoo.gamecenter.sdk.common.ActionDispatcher;
import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.login.plugin.h.LoginUtils;
import com.qihoo.gamecenter.sdk.login.plugin.wrap.ServerAgentWrap;
import com.qihoo.gamecenter.sdk.social.plugin.util.CommonUtils;
import com.qihoo.gamecenter.sdk.social.plugin.util.LoginRetryHelper;
import com.qihoo.gamecenter.sdk.social.plugin.util.SocialLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class SinaWeiboBindTask
        implements ActionDispatcher.Executable {
    /**
     * The activity is looked up inside the host app's own package when the bind screen is
     * launched.
     */
    String containerActivityName = "com.qihoo.gamecenter.sdk.activity.ContainerActivity";
    Context context;
    /**
     * The decode key is rewritten on every request attempt and must match the key used to build
     * that attempt's URL.
     */
    String desKey;

    public SinaWeiboBindTask(Context context) {
        this.context = context;
    }

    /**
     * Builds the success reply handed to the caller after the bind screen closes; true gives
     * {"errno":0,"errmsg":"ok","data":{"status":1}} and false gives status 0. If building the JSON
     * throws, a hand-written string is returned instead, and in that string the status is quoted.
     */
    static String genBindResult(boolean bound) {
        try {
            JSONObject resultObject = new JSONObject();
            resultObject.put("errno", 0);
            resultObject.put("errmsg", "ok");
            JSONObject statusObject = new JSONObject();
            statusObject.put("status", bound ? 1 : 0);
            resultObject.put("data", statusObject);
            LogUtil2.debug("SocialModule.", "Plugin.CheckBindSinaWeiboTask", "GenBindResString result=" + resultObject.toString());
            return resultObject.toString();
        } catch (Exception e) {
            LogUtil2.debug("SocialModule.", "Plugin.CheckBindSinaWeiboTask", "GenBindResString result={error:0, errmsg:\"ok\", data:{status:\"" + Integer.toString(bound ? 1 : 0) + "\"}}");
        }
        return "{error:0, errmsg:\"ok\", data:{status:\"" + Integer.toString(bound ? 1 : 0) + "\"}}";
    }

    @Override
    public final void execute(Context context, final Intent intent, final IDispatcherCallback callback) {
        LogUtil2.debug("SocialModule.", "Plugin.CheckBindSinaWeiboTask", "begin CheckBindSinaWeiboTask... ");
        // Network work runs in doInBackground, off the UI thread. onPostExecute runs on the UI
        // thread, which is where the callback fires and the activity is started.
        new AsyncTask() {
            @Override
            protected final Object doInBackground(Object[] objects) {
                // The supplier rebuilds the whole request on each call, so every retry attempt
                // gets a new nonce and a new key.
                LoginRetryHelper.StringSupplier stringSupplier = new LoginRetryHelper.StringSupplier() {
                    @Override
                    public final String get() {
                        List params = new ArrayList();
                        String appid = AppInfo.getAppKey(SinaWeiboBindTask.this.context);
                        String nonce = CommonUtils.generateUuid();
                        String access_token = CurrentUser.getSecondaryExtra();
                        params.add(new LoginUtils.ParamPair("appid", appid));
                        params.add(new LoginUtils.ParamPair("nonce", nonce));
                        List ref = new ArrayList();
                        ref.add(new LoginUtils.ParamPair("access_token", access_token));
                        // Key generation, URL signing and response decoding must stay together in
                        // this order; decoding with a key from another attempt would not match the
                        // signed request.
                        desKey = CommonUtils.generateRandomHex();
                        String getTokenUrl = CommonUtils.buildSignedUrl("http://api.example/9/sinaweibo/gettoken?", params, ref, ref, desKey);
                        LogUtil2.debug("SocialModule.", "Plugin.CheckBindSinaWeiboTask", "appid=" + appid);
                        LogUtil2.debug("SocialModule.", "Plugin.CheckBindSinaWeiboTask", "nonce=" + nonce);
                        LogUtil2.debug("SocialModule.", "Plugin.CheckBindSinaWeiboTask", "url=" + getTokenUrl);
                        String result = CommonUtils.decodeResponse(ServerAgentWrap.fetchByUrl(SinaWeiboBindTask.this.context, getTokenUrl), desKey);
                        LogUtil2.debug("SocialModule.", "Plugin.CheckBindSinaWeiboTask", "result=" + result);
                        return result;
                    }
                };
                // A null return from the retry helper is treated below as a request failure.
                return LoginRetryHelper.requestString(SinaWeiboBindTask.this.context, stringSupplier);
            }

            @Override
            protected final void onPostExecute(final Object resultObj) {
                String resultStr = (String) resultObj;
                LogUtil2.debug("SocialModule.", "Plugin.CheckBindSinaWeiboTask", "CheckBindSinaWeiboTask  result is " + resultStr);
                // With no callback there is nobody to notify, so even the bind screen is not
                // opened.
                if (callback == null) {
                    return;
                }
                // No response at all becomes an error JSON with code 400 and the text "http
                // request exception".
                if (resultStr == null) {
                    LogUtil2.debug("SocialModule.", "Plugin.CheckBindSinaWeiboTask", "CheckBindSinaWeiboTask check result is " + CommonUtils.buildErrorJson(400, "http request exception"));
                    callback.onFinished(CommonUtils.buildErrorJson(400, "http request exception"));
                    return;
                }
                LogUtil2.debug("SocialModule.", "Plugin.CheckBindSinaWeiboTask", "CheckBindSinaWeiboTask  Json is " + resultStr);
                try {
                    JSONObject json = new JSONObject(resultStr);
                    // getInt throws if errno is missing or not numeric, which drops into the catch
                    // and forwards the raw string.
                    if (json.getInt("errno") == 0) {
                        JSONObject childObj = json.getJSONObject("data");
                        // Only status 1 counts as bound; -11 and every other value launch the bind
                        // screen in the same way.
                        int errorCode = childObj.getInt("status");
                        if (1 == errorCode) {
                            // The caller gets only errno, errmsg and the status for a bound user;
                            // the bind URL is taken out first.
                            if (childObj.has("bindurl")) {
                                childObj.remove("bindurl");
                            }
                            LogUtil2.debug("SocialModule.", "Plugin.CheckBindSinaWeiboTask", "CheckBindSinaWeiboTask  result is " + json.toString());
                            callback.onFinished(json.toString());
                        } else if (-11 == errorCode) {
                            // If bindurl is missing, the error is logged and the screen is still
                            // launched with an empty URL.
                            String bindUrl = "";
                            try {
                                bindUrl = childObj.getString("bindurl");
                            } catch (Exception e) {
                                SocialLog.error("Plugin.CheckBindSinaWeiboTask", "", e);
                            }
                            LogUtil2.debug("SocialModule.", "Plugin.CheckBindSinaWeiboTask", "CheckBindSinaWeiboTask  BindUrl is " + bindUrl);
                            // The bind screen's string result is mapped as follows: "true" gives
                            // status 1, the literal text "null" gives a null result, and anything
                            // else, including a Java null, gives status 0.
                            IDispatcherCallback bindResultCallback = new IDispatcherCallback() {
                                @Override
                                public final void onFinished(String data) {
                                    if ("true".equals(data)) {
                                        String bindresult = SinaWeiboBindTask.genBindResult(true);
                                        LogUtil2.debug("SocialModule.", "Plugin.CheckBindSinaWeiboTask", "binWeiboCallback  result is " + bindresult);
                                        callback.onFinished(bindresult);
                                    } else {
                                        if ("null".equals(data)) {
                                            LogUtil2.debug("SocialModule.", "Plugin.CheckBindSinaWeiboTask", "binWeiboCallback  result is null");
                                            callback.onFinished(null);
                                            return;
                                        }
                                        String bindresult = SinaWeiboBindTask.genBindResult(false);
                                        LogUtil2.debug("SocialModule.", "Plugin.CheckBindSinaWeiboTask", "binWeiboCallback  result is " + bindresult);
                                        callback.onFinished(bindresult);
                                    }
                                }
                            };
                            Intent intent1 = new Intent();
                            intent1.setClassName(SinaWeiboBindTask.this.context.getPackageName(), SinaWeiboBindTask.this.containerActivityName);
                            // NEW_TASK is required for startActivity when the context is not an
                            // Activity.
                            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent1.putExtra("weibo_bind_url", bindUrl);
                            intent1.putExtra("function_code", 525);
                            // The orientation flag is copied from the incoming request and
                            // defaults to false when absent.
                            intent1.putExtra("screen_orientation", intent.getBooleanExtra("screen_orientation", false));
                            // Intent extras cannot carry the callback object, so only its registry
                            // id travels with the launch.
                            intent1.putExtra("callback_id", CallbackRegistry.register(bindResultCallback));
                            SinaWeiboBindTask.this.context.startActivity(intent1);
                        } else {
                            // This branch matches the -11 branch step for step: extract the bind
                            // URL, wrap the caller's callback and launch the container activity.
                            String bindUrl = "";
                            try {
                                bindUrl = childObj.getString("bindurl");
                            } catch (Exception e2) {
                                SocialLog.error("Plugin.CheckBindSinaWeiboTask", "", e2);
                            }
                            LogUtil2.debug("SocialModule.", "Plugin.CheckBindSinaWeiboTask", "CheckBindSinaWeiboTask  BindUrl is " + bindUrl);
                            IDispatcherCallback bindResultCallback = new IDispatcherCallback() {
                                @Override
                                public final void onFinished(String data) {
                                    // The mapping is the same as in the -11 branch: "true" gives
                                    // status 1, "null" gives null, and other values give status 0.
                                    if ("true".equals(data)) {
                                        String bindresult = SinaWeiboBindTask.genBindResult(true);
                                        LogUtil2.debug("SocialModule.", "Plugin.CheckBindSinaWeiboTask", "binWeiboCallback  result is " + bindresult);
                                        callback.onFinished(bindresult);
                                        return;
                                    }
                                    if ("null".equals(data)) {
                                        LogUtil2.debug("SocialModule.", "Plugin.CheckBindSinaWeiboTask", "binWeiboCallback  result is null");
                                        callback.onFinished(null);
                                        return;
                                    }
                                    String bindresult = SinaWeiboBindTask.genBindResult(false);
                                    LogUtil2.debug("SocialModule.", "Plugin.CheckBindSinaWeiboTask", "binWeiboCallback  result is " + bindresult);
                                    callback.onFinished(bindresult);
                                }
                            };
                            Intent intent1 = new Intent();
                            intent1.setClassName(SinaWeiboBindTask.this.context.getPackageName(), SinaWeiboBindTask.this.containerActivityName);
                            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent1.putExtra("weibo_bind_url", bindUrl);
                            intent1.putExtra("function_code", 525);
                            intent1.putExtra("screen_orientation", intent.getBooleanExtra("screen_orientation", false));
                            intent1.putExtra("callback_id", CallbackRegistry.register(bindResultCallback));
                            SinaWeiboBindTask.this.context.startActivity(intent1);
                        }
                    } else {
                        // A nonzero errno means the server reported an error, and its reply is
                        // passed on unchanged.
                        LogUtil2.debug("SocialModule.", "Plugin.CheckBindSinaWeiboTask", "CheckBindSinaWeiboTask  result is " + resultStr);
                        callback.onFinished(resultStr);
                    }
                } catch (Exception e) {
                    LogUtil2.debug("SocialModule.", "Plugin.CheckBindSinaWeiboTask", "CheckBindSinaWeiboTask  result is " + resultStr);
                    callback.onFinished(resultStr);
                }
            }
        }.execute(new Void[0]);
    }
}
