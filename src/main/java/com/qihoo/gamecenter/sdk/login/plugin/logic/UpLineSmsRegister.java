/*
 * Registers an account by sending an uplink SMS that carries a random code, then polling the
 * passport server until it reports the outcome for that code. startRegister stores the context,
 * intent and callback, runs pollRegisterResult on a new thread, and posts the resulting map to the
 * callback through a Handler made with the object. The object must therefore be built on a thread
 * with a Looper. The map holds one entry, "result": either the server's data JSON or a locally
 * built failure JSON with errno 9999 or 9997.
 */
package com.qihoo.gamecenter.sdk.login.plugin.logic;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.telephony.SmsManager;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.passport.PassportUrl;
import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.login.plugin.h.AppIdResolver;
import com.qihoo.gamecenter.sdk.login.plugin.h.ErrorReporter;
import com.qihoo.gamecenter.sdk.login.plugin.h.RegisterUtils;
import com.qihoo.gamecenter.sdk.login.plugin.h.LoginUtils;
import com.qihoo.gamecenter.sdk.login.plugin.h.LoginStatUtils;
import com.qihoo.gamecenter.sdk.login.plugin.wrap.ServerAgentWrap;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class UpLineSmsRegister {
    MapCallback callback;
    Context context;
    /**
     * Created at construction, so results are delivered on the constructing thread's Looper.
     */
    Handler handler = new Handler();
    Intent intent;

    /**
     * The fields are overwritten on each call. A call made while an earlier one is still polling
     * also sends the earlier result to the new callback and makes it use the new context and
     * intent.
     */
    public final void startRegister(Context context, Intent intent, MapCallback callback) {
        this.context = context;
        this.intent = intent;
        this.callback = callback;
        new Thread() {
            @Override
            public final void run() {
                final Map result = UpLineSmsRegister.this.pollRegisterResult();
                LogUtil2.debug("LoginModule.", "Plugin.UpLineSmsRegister", "result: " + result.toString());
                UpLineSmsRegister.this.handler.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        if (UpLineSmsRegister.this.callback != null) {
                            UpLineSmsRegister.this.callback.onResult(result);
                        }
                    }
                }, 0);
            }
        }.start();
    }

    /**
     * Blocks for up to about 30 seconds, but returns failure 9997 at once when the SMS cannot be
     * sent.
     */
    final Map pollRegisterResult() {
        long processStartTime = System.currentTimeMillis();
        Map ret = new HashMap();
        String randCode = RegisterUtils.generateRandomDigits();
        // An empty user name makes the first SMS field "auto".
        String smsBody = formatSmsContent("", randCode);
        if (sendSms(smsBody)) {
            AppIdResolver.resolveSdkVersion(this.intent);
            Map params = new HashMap();
            params.put("randCode", randCode);
            params.put("mid", RegisterUtils.buildMid(this.context));
            if (!TextUtils.isEmpty(null)) {
                params.put("deviceId", null);
            }
            params.put("isnop", "1");
            params.put("method", "CommonAccount.checkMobileSmsReg");
            LogUtil2.debug("LoginModule.", "RegisterUtils", "getUpLineRegSmsCheckUrl params = " + params);
            String checkUrl = PassportUrl.buildPassportUrl(params, AppInfo.getAppKey(this.context));
            LogUtil2.debug("LoginModule.", "RegisterUtils", "getUpLineRegSmsCheckUrl url = " + checkUrl);
            LogUtil2.debug("LoginModule.", "Plugin.UpLineSmsRegister", "check url: " + checkUrl);
            long startFetchTime = System.currentTimeMillis();
            int cchk_times = 0;
            String serverRet = "";
            // Poll the server until it confirms the uplink SMS or 30 seconds pass
            while (true) {
                // Sleeps before each query: 5 s before the first, 2 s before the second and third,
                // then 5 s. Ignoring request time, queries run at about 5, 7, 9, 14, 19, 24 and 29
                // s, and the wake at about 34 s ends with failure 9999.
                if (1 == cchk_times || 2 == cchk_times) {
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        ErrorReporter.errorWithThrowable("Plugin.UpLineSmsRegister", "send sms query error!", e);
                    }
                } else {
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        ErrorReporter.errorWithThrowable("Plugin.UpLineSmsRegister", "send sms query error!", e);
                    }
                }
                // On timeout the last server reply, empty if none came, is reported with code
                // 1020302.
                if (System.currentTimeMillis() - startFetchTime >= 30000) {
                    ret.put("result", buildFailedResp(randCode, 9999));
                    LoginStatUtils.reportApiError(this.context, String.valueOf(1020302), checkUrl, serverRet, false);
                    break;
                }
                serverRet = ServerAgentWrap.fetchByUrl(this.context, checkUrl);
                LogUtil2.debug("LoginModule.", "Plugin.UpLineSmsRegister", "server_ret: " + serverRet);
                // Returns true for any final answer, with ret already filled. It returns false
                // only while the data errno is still 1020302 or the reply cannot be parsed as
                // expected, and then polling continues.
                if (parseCheckResult(randCode, serverRet, ret, checkUrl)) {
                    break;
                }
                cchk_times++;
            }
            // The registration time is saved whether polling ended with an answer or timed out.
            LoginStatUtils.saveRegisterTime(this.context, System.currentTimeMillis() - processStartTime, "uplinesmsreg");
        } else {
            ret.put("result", buildFailedResp(randCode, 9997));
        }
        return ret;
    }

    /**
     * Builds the failure JSON with isregsucc "no", an empty mobile, the random code and the given
     * errno. Returns null if building the JSON throws.
     */
    private static String buildFailedResp(String randCode, int errno) {
        String serverRet = null;
        try {
            JSONObject json = new JSONObject();
            json.put("isregsucc", "no");
            json.put("mobile", "");
            json.put("randcode", randCode);
            json.put("errno", errno);
            serverRet = json.toString();
        } catch (JSONException e) {
            ErrorReporter.errorWithThrowable("Plugin.UpLineSmsRegister", "get failed resp error!", e);
        }
        return serverRet;
    }

    /**
     * The body has four ##-separated fields: "auto" or the lower-cased LoginUtils.md5 of the user
     * name, the random code, the device info from PassportUrl.buildFromContext, and a literal
     * "no", e.g. "auto##<code>##<info>##no".
     */
    private String formatSmsContent(String userName, String randCode) {
        String deviceInfo = PassportUrl.buildFromContext(this.context);
        Object[] objArr = new Object[3];
        objArr[0] = TextUtils.isEmpty(userName) ? "auto" : LoginUtils.md5(userName).toLowerCase();
        objArr[1] = randCode;
        objArr[2] = deviceInfo;
        String strFormated = String.format("%s##%s##%s##no", objArr);
        try {
            // Reinterprets the UTF-8 bytes as GB2312 text, which changes the string only where
            // non-ASCII characters occur. If an encoding is unsupported, the unconverted string is
            // returned.
            strFormated = new String(strFormated.getBytes("UTF-8"), "GB2312");
            LogUtil2.debug("LoginModule.", "Plugin.UpLineSmsRegister", "转码 -> UTF-8 -> GB2312");
        } catch (UnsupportedEncodingException e) {
            ErrorReporter.errorWithThrowable("Plugin.UpLineSmsRegister", "get formated sms error!", e);
        }
        return strFormated;
    }

    /**
     * Returns true once sendTextMessage returns without throwing. Delivery is not confirmed here;
     * the server polling decides the outcome.
     */
    private static boolean sendSms(String smsBody) {
        boolean succ = true;
        try {
            SmsManager.getDefault().sendTextMessage("10690000000", null, smsBody, null, null);
            LogUtil2.debug("LoginModule.", "Plugin.UpLineSmsRegister", "SMS: " + smsBody);
        } catch (Exception e) {
            succ = false;
            ErrorReporter.error("Plugin.UpLineSmsRegister", "send sms error!");
        }
        return succ;
    }

    private boolean parseCheckResult(String randCode, String serverRet, Map ret, String checkUrl) {
        boolean done = false;
        // An empty reply is final: failure 9999, reported with code -1.
        if (TextUtils.isEmpty(serverRet)) {
            ret.put("result", buildFailedResp(randCode, 9999));
            LoginStatUtils.reportApiError(this.context, "-1", checkUrl, "", false);
            done = true;
        } else {
            try {
                JSONObject rj = new JSONObject(serverRet);
                int errno = rj.optInt("errno", -1);
                // A non-zero top-level errno is also final and is reported with that errno.
                if (errno != 0) {
                    ret.put("result", buildFailedResp(randCode, 9999));
                    LoginStatUtils.reportApiError(this.context, String.valueOf(errno), checkUrl, serverRet, false);
                    done = true;
                } else {
                    JSONObject retSubObj = rj.getJSONObject("data");
                    errno = retSubObj.optInt("errno", -1);
                    // Any data errno other than 1020302 ends polling and passes the data object on
                    // as it is. If devicetoken is also missing, the reply is reported as an API
                    // error.
                    if (errno != 1020302) {
                        ret.put("result", retSubObj.toString());
                        LogUtil2.debug("LoginModule.", "Plugin.UpLineSmsRegister", "轮询返回：" + retSubObj.toString());
                        if (TextUtils.isEmpty(retSubObj.optString("devicetoken", ""))) {
                            LoginStatUtils.reportApiError(this.context, String.valueOf(errno), checkUrl, serverRet, false);
                        }
                        done = true;
                    }
                }
            } catch (JSONException e) {
                // A parse error is only logged. done stays false, so polling retries until the
                // timeout.
                ErrorReporter.errorWithThrowable("Plugin.UpLineSmsRegister", "parse server ret error!", e);
            }
        }
        return done;
    }
}
