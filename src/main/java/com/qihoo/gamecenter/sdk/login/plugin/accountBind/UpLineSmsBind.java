/*
 * Binds a phone number by having the device send an SMS and then polling a passport server for the
 * outcome. startBind stores the context, intent and callback, then starts a BClosure thread that
 * calls pollBindResult. The result map comes back through handler to callback. handler is created
 * with the Looper of the thread that constructs this object, so that thread must have a Looper,
 * and it is where the callback runs.
 */
package com.qihoo.gamecenter.sdk.login.plugin.accountBind;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.telephony.SmsManager;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.passport.PassportUrl;
import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.common.util.EncryptUtil;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.login.plugin.h.ErrorReporter;
import com.qihoo.gamecenter.sdk.login.plugin.h.LoginUtils;
import com.qihoo.gamecenter.sdk.login.plugin.logic.MapCallback;
import com.qihoo.gamecenter.sdk.login.plugin.wrap.ServerAgentWrap;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class UpLineSmsBind {
    public Context context;
    Handler handler = new Handler();
    public MapCallback callback;
    public Intent intent;

    /**
     * The fields are set before the thread starts, so the worker sees them. BClosure reads
     * callback only at delivery time, so a second call during a running poll also redirects the
     * first poll's result.
     */
    public final void startBind(Context context, Intent intent, MapCallback callback) {
        this.context = context;
        this.intent = intent;
        this.callback = callback;
        new BClosure(this).start();
    }

    /**
     * The text is "BDSJ##<randCode>##<url-encoded app key>"; the same op and randCode go into the
     * poll query. Its UTF-8 bytes are then re-decoded as GB2312. If that encoding is unavailable,
     * the text is kept as built.
     */
    private String buildSmsText(String randCode) {
        String text = String.format("%s##%s##%s", "BDSJ", randCode, EncryptUtil.urlEncode(
                AppInfo.getAppKey(context)));
        try {
            text = new String(text.getBytes("UTF-8"), "GB2312");
            LogUtil2.debug("LoginModule.", "UpLineSmsBindPhoneNumber", "转码 -> UTF-8 -> GB2312");
        } catch (UnsupportedEncodingException e) {
            ErrorReporter.errorWithThrowable("UpLineSmsBindPhoneNumber", "get format sms text error!", e);
        }

        LogUtil2.debug("LoginModule.", "UpLineSmsBindPhoneNumber", "upline sms bind = " + text);
        return text;
    }

    /**
     * Only errno 0 gives isBindSuccess "yes"; every other value, including the local 9999 and
     * 9997, gives "no". mobile is always empty. Returns null if building the JSON fails.
     */
    private static String buildResultJson(String randCode, int errno) {
        try {
            JSONObject json = new JSONObject();
            if (errno == 0) {
                json.put("isBindSuccess", "yes");
            } else {
                json.put("isBindSuccess", "no");
            }

            json.put("mobile", "");
            json.put("randcode", randCode);
            json.put("errno", errno);
            return json.toString();
        } catch (JSONException e) {
            ErrorReporter.errorWithThrowable("UpLineSmsBindPhoneNumber", "get sms bind res error!", e);
            return null;
        }
    }

    /**
     * Returns true once the poll is settled and the result is stored. An empty reply stores errno
     * 9999 and stops. Errno 1020302 or unparsable JSON returns false, so polling continues. Any
     * other errno is final, including -1 when the field is missing; for example {"errno":0} stores
     * a success result.
     */
    private static boolean parseServerResult(String randCode, String server_ret, Map map) {
        if (!TextUtils.isEmpty(server_ret)) {
            try {
                JSONObject json = new JSONObject(server_ret);
                int errno = json.optInt("errno", -1);
                if (errno != 1020302) {
                    map.put("result",
                            buildResultJson(randCode, errno));
                    return true;
                }
            } catch (JSONException e) {
                ErrorReporter.errorWithThrowable("UpLineSmsBindPhoneNumber", "parse sever ret error!",
                        e);
            }
        } else {
            map.put(
                    "result", buildResultJson(randCode, 9999));
            return true;
        }

        return false;
    }

    /**
     * Any exception from the send, such as a SecurityException when SMS permission is missing,
     * becomes false instead of propagating.
     */
    private static boolean sendSms(String sms_text) {
        try {
            SmsManager.getDefault().sendTextMessage("10600000001", null, sms_text, null,
                    null);
            LogUtil2.debug("LoginModule.", "UpLineSmsBindPhoneNumber", "SMS: " + sms_text);
            return true;
        } catch (Exception e) {
            ErrorReporter.errorWithThrowable("UpLineSmsBindPhoneNumber", "sendsms error!", e);
        }

        return false;
    }

    // Sends the bind SMS, then polls the server every 5 seconds for up to 30 seconds.
    final Map pollBindResult() {
        Map result = new HashMap();


        // One randCode ties together the SMS text, the poll query and every result JSON built in
        // this call.
        String randCode = LoginUtils.generateRandomCode();

        String check_url;
        if (sendSms(buildSmsText(randCode))) {
            Context context = this.context;

            Map params = new HashMap();
            params.put("method", "CommonAccount.checkSmsOpRes");
            params.put("op", "BDSJ");
            params.put("randCode", randCode);
            check_url = PassportUrl.buildPassportUrl(params, AppInfo.getAppKey(context));
            LogUtil2.
                    debug("LoginModule.", "BindUtils", "Gen Check sms bind Url: " + check_url);
            LogUtil2.debug("LoginModule.", "UpLineSmsBindPhoneNumber", "check url: " + check_url);

            long start_time = System.currentTimeMillis();
            long curr_time = start_time;

            // Checks run at roughly 0, 5, 10, 15, 20 and 25 seconds, plus request time. A check
            // started at 25 seconds is the last one; after that the loop exits and errno 9999 is
            // stored.
            while (curr_time - start_time < 30000L) {

                String server_ret = ServerAgentWrap.fetchByUrl(context, check_url);
                LogUtil2.
                        debug("LoginModule.", "UpLineSmsBindPhoneNumber", "server_ret: " + server_ret);
                boolean ret = parseServerResult(randCode, server_ret, result);
                if (ret) {
                    return result;
                } else {
                    try {

                        // An interrupt cuts the wait short. It is only logged: the clock is
                        // re-read and polling continues.
                        Thread.sleep(5000L);
                    } catch (InterruptedException e) {
                        ErrorReporter.errorWithThrowable("UpLineSmsBindPhoneNumber", "send sms query error!", e);
                    }

                    curr_time = System.currentTimeMillis();
                }

            }
            result.put("result", buildResultJson(randCode, 9999));
            return result;
        } else {

            // The SMS could not be sent, so no query is made and errno 9997 is returned at once.
            result.put("result", buildResultJson(randCode, 9997));

            return result;
        }
    }
}
