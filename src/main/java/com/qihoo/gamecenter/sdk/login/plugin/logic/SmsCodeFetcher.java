/*
 * Asks the passport server to send an SMS verification code on a background thread. When asked, it
 * also tries to pick the six-digit code out of the reply SMS and return it with the server
 * response. A broadcast receiver parses incoming messages into the shared volatile smsCode field
 * while the worker thread waits, and after the wait the worker also scans the newest inbox
 * messages. The worker stores the final text in resultText and posts it to the callback through a
 * Handler made in the constructor. The fetcher must therefore be built on a thread with a Looper,
 * and callbacks run on that thread.
 */
package com.qihoo.gamecenter.sdk.login.plugin.logic;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.passport.PassportUrl;
import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.social.plugin.PaymentStrings;
import com.qihoo.gamecenter.sdk.login.plugin.h.ErrorReporter;
import com.qihoo.gamecenter.sdk.login.plugin.h.LoginUtils;
import com.qihoo.gamecenter.sdk.login.plugin.h.ResponseData;
import com.qihoo.gamecenter.sdk.login.plugin.wrap.ServerAgentWrap;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public final class SmsCodeFetcher {
    /**
     * Column 0 of the projection is the body and column 1 the date, matching the cursor indexes
     * used in the inbox scan.
     */
    private static final Uri smsInboxUri = Uri.parse("content://sms/inbox");
    private static final String[] smsProjection = new String[]{"body", "date"};
    private StringCallback callback;
    private Context context;
    private Handler handler;
    /**
     * Text handed to the callback. It starts as the raw server reply and is replaced by the edited
     * JSON on the errno 0, 1353 and 1403 paths.
     */
    private String resultText;
    private String sessionKey;
    /**
     * Written by the receiver thread or the inbox scan and read by the worker, hence volatile. It
     * is cleared to an empty string once copied into the result.
     */
    private volatile String smsCode;
    /**
     * Joins the bodies of all PDUs in one broadcast into one string, because a long SMS arrives
     * split over several parts, then tries to parse the code from it.
     */
    private BroadcastReceiver smsReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            int i = 0;
            StringBuilder body = new StringBuilder();
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                Object[] pdus = (Object[]) bundle.get("pdus");
                // A broadcast without a pdus extra is ignored.
                if (pdus == null) {
                    return;
                }
                SmsMessage[] msg = new SmsMessage[pdus.length];
                for (int n = 0; n < pdus.length; n++) {
                    msg[n] = SmsMessage.createFromPdu((byte[]) pdus[n]);
                }
                int length = msg.length;
                while (i < length) {
                    body.append(msg[i].getDisplayMessageBody());
                    i++;
                }
                String sms = body.toString();
                SmsCodeFetcher.this.parseSmsCode(sms);
            }
        }
    };

    /**
     * Finds the fixed sender prefix, optional whitespace and six digits; the last six characters
     * of the match are the code. For example "【360】360安全中心： 123456" sets smsCode to "123456". With
     * no match it returns false and leaves smsCode as it was.
     */
    private boolean parseSmsCode(String sms) {
        boolean success = false;
        Matcher matcher = Pattern.compile("【360】360安全中心：\\s*\\d{6}").matcher(sms);
        if (matcher.find()) {
            String code = matcher.group();
            this.smsCode = code.substring(code.length() - 6);
            success = true;
        }
        return success;
    }

    /**
     * readSms turns on the receiver and inbox scan. isNewAccount selects condition "1" for new and
     * "2" for existing accounts. The callback is stored on the instance, so a second call before
     * the first finishes redirects both results to it. Nothing is posted when the context is null
     * or the account is null.
     */
    public final void requestSmsCode(String account, boolean readSms, boolean isNewAccount, StringCallback callback) {
        this.callback = callback;
        new Thread() {
            @Override
            public void run() {
                if (SmsCodeFetcher.this.context != null) {
                    Context ctx = SmsCodeFetcher.this.context;
                    String userName = account;
                    boolean isNew = isNewAccount;
                    String sessionKey = SmsCodeFetcher.this.sessionKey;
                    String checkUrl = null;
                    if (userName != null) {
                        Map params = new HashMap();
                        params.put("method", "CommonAccount.sendSmsCode");
                        params.put("account", userName);
                        params.put("condition", isNew ? "1" : "2");
                        params.put("des", "0");
                        LogUtil2.debug("LoginModule.", "LoginUtils", "getSendSmsCodeUrl params = " + params);
                        checkUrl = PassportUrl.buildPassportUrl(params, AppInfo.getAppKey(ctx));
                        LogUtil2.debug("LoginModule.", "LoginUtils", "getSendSmsCodeUrl url = ", checkUrl);
                    }
                    if (checkUrl != null) {
                        boolean autoRead = false;
                        // Auto-read needs both the flag and a callback to deliver to. The
                        // BROADCAST_SMS permission limits senders to holders of that permission,
                        // and priority 1000 places the receiver early in the ordered broadcast.
                        if (readSms && SmsCodeFetcher.this.callback != null) {
                            try {
                                IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
                                filter.setPriority(1000);
                                Intent intent = ctx.registerReceiver(SmsCodeFetcher.this.smsReceiver, filter, "android.permission.BROADCAST_SMS", null);
                                if (intent == null) {
                                    LogUtil2.debug("LoginModule.", "Plugin.SmsCodeFetcher", "register receiver return null!");
                                }
                            } catch (Exception e) {
                                ErrorReporter.errorWithThrowable("Plugin.SmsCodeFetcher", "reg sms rec error!", e);
                            }
                            // autoRead is set even when registration threw, so a later unregister
                            // may fail; that failure is caught and reported.
                            autoRead = true;
                        }
                        // A blocking network call on this worker thread. Since resultText holds
                        // the raw reply, the callback gets it unchanged whenever the JSON branch
                        // below is skipped or throws before rewriting it.
                        String serverRet = ServerAgentWrap.fetchByUrl(SmsCodeFetcher.this.context, checkUrl);
                        ResponseData respData = LoginUtils.parseUserCenterResult("Plugin.SmsCodeFetcher", SmsCodeFetcher.this.context, serverRet, checkUrl);
                        SmsCodeFetcher.this.resultText = serverRet;
                        if (readSms && SmsCodeFetcher.this.callback != null && respData != null && respData.json != null) {
                            try {
                                JSONObject json = respData.json;
                                // On errno 0 the worker waits for the code. For 1353 and 1403 only
                                // errmsg is replaced with a localized string. Any other errno
                                // keeps the raw reply.
                                int code = json.optInt("errno", -1);
                                if (code == 0) {
                                    // Give the receiver up to 8 seconds, then look for the code in the inbox
                                    long startFetchTime = System.currentTimeMillis();
                                    // Checks once per second, so the wait ends about a second
                                    // after the receiver fills smsCode, or after roughly 8 to 9
                                    // seconds.
                                    while (System.currentTimeMillis() - startFetchTime <= 8000 && TextUtils.isEmpty(SmsCodeFetcher.this.smsCode)) {
                                        try {
                                            Thread.sleep(1000);
                                        } catch (Exception e2) {
                                            ErrorReporter.errorWithThrowable("Plugin.SmsCodeFetcher", "wait dl sms error!", e2);
                                        }
                                    }
                                    long nowTime = System.currentTimeMillis();
                                    ContentResolver cr = SmsCodeFetcher.this.context.getContentResolver();
                                    if (cr != null) {
                                        // Rows come newest first and at most three are examined,
                                        // with the counter at 0, 1 and 2. Only messages dated less
                                        // than 20 seconds before nowTime count. The first that
                                        // parses stops the scan and may overwrite a code the
                                        // receiver found.
                                        Cursor cur = cr.query(SmsCodeFetcher.smsInboxUri, SmsCodeFetcher.smsProjection, null, null, "date desc");
                                        if (cur != null) {
                                            int fetchCount = 0;
                                            while (cur.moveToNext() && fetchCount <= 2) {
                                                fetchCount++;
                                                if (nowTime - cur.getLong(1) < 20000 && SmsCodeFetcher.this.parseSmsCode(cur.getString(0))) {
                                                    break;
                                                }
                                            }
                                            cur.close();
                                        }
                                    }
                                    // Unregisters here and clears autoRead so the finally block
                                    // does not unregister a second time.
                                    if (autoRead) {
                                        try {
                                            SmsCodeFetcher.this.context.unregisterReceiver(SmsCodeFetcher.this.smsReceiver);
                                        } catch (Exception e3) {
                                            ErrorReporter.errorWithThrowable("Plugin.SmsCodeFetcher", "unreg sms rec error!", e3);
                                        }
                                        autoRead = false;
                                    }
                                    // The code is added to the server JSON as smscode, then
                                    // cleared so a later request starts empty.
                                    if (!TextUtils.isEmpty(SmsCodeFetcher.this.smsCode)) {
                                        json.put("smscode", SmsCodeFetcher.this.smsCode);
                                        SmsCodeFetcher.this.smsCode = "";
                                    }
                                    SmsCodeFetcher.this.resultText = json.toString();
                                } else if (1353 == code) {
                                    json.put("errmsg", PaymentStrings.getString(PaymentStrings.StringKey.serverret_smscode_wrong_toomuch_times));
                                    SmsCodeFetcher.this.resultText = json.toString();
                                } else if (1403 == code) {
                                    json.put("errmsg", PaymentStrings.getString(PaymentStrings.StringKey.serverret_sms_send_toomuch_times));
                                    SmsCodeFetcher.this.resultText = json.toString();
                                }
                            } catch (Exception e4) {
                                ErrorReporter.errorWithThrowable("Plugin.SmsCodeFetcher", "fetch code error!", e4);
                            } finally {
                                // Covers the paths that leave autoRead set: a non-zero errno, or
                                // an exception thrown before the unregister above.
                                if (autoRead) {
                                    try {
                                        SmsCodeFetcher.this.context.unregisterReceiver(SmsCodeFetcher.this.smsReceiver);
                                    } catch (Exception e6) {
                                        ErrorReporter.errorWithThrowable("Plugin.SmsCodeFetcher", "unreg sms rec error!", e6);
                                    }
                                }
                            }
                        } else if (autoRead) {
                            try {
                                SmsCodeFetcher.this.context.unregisterReceiver(SmsCodeFetcher.this.smsReceiver);
                            } catch (Exception e5) {
                                ErrorReporter.errorWithThrowable("Plugin.SmsCodeFetcher", "unreg sms rec error!", e5);
                            }
                        }
                        // A zero delay moves the callback onto the Handler's thread. resultText is
                        // read when the Runnable runs, not when it is posted.
                        SmsCodeFetcher.this.handler.postDelayed(new Runnable() {
                            @Override
                            public final void run() {
                                if (SmsCodeFetcher.this.callback != null) {
                                    SmsCodeFetcher.this.callback.onResult(SmsCodeFetcher.this.resultText);
                                }
                            }
                        }, 0);
                    }
                }
            }
        }.start();
    }

    /**
     * The Handler binds to the calling thread's Looper, which is where results are delivered.
     */
    public SmsCodeFetcher(Context context, String sessionKey) {
        this.sessionKey = sessionKey;
        this.context = context;
        this.handler = new Handler();
    }
}
