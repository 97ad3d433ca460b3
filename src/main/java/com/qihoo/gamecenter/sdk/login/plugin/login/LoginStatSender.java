/*
 * Sends a login statistic, starting again on later calls until the server has confirmed one.
 * sendStat checks a preference flag. On a new thread it then builds a query from the from value,
 * page type, hashed device identifier and app key, and fetches it through ServerAgentWrap. It sets
 * the flag when the JSON reply has status 1. getDeviceId uses the telephony device id when
 * READ_PHONE_STATE is granted and the Wi-Fi MAC otherwise, hashes the result with MD5 and keeps it
 * for later calls.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.passport.PassportUrl;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.common.util.Md5Util;
import com.qihoo.gamecenter.sdk.login.plugin.h.AppIdResolver;
import com.qihoo.gamecenter.sdk.login.plugin.h.ErrorReporter;
import com.qihoo.gamecenter.sdk.login.plugin.h.PluginPrefs;
import com.qihoo.gamecenter.sdk.login.plugin.wrap.ServerAgentWrap;

import org.json.JSONObject;

public final class LoginStatSender {
    Context context;
    Intent intent;
    /**
     * Filled lazily by getDeviceId with the hashed identifier; while null or empty, it is computed
     * again on the next call.
     */
    String deviceId;

    public LoginStatSender(Context context, Intent intent) {
        this.deviceId = null;
        this.context = context;
        this.intent = intent;
    }

    /**
     * Any failure, such as a null service or null connection info, returns null, so getDeviceId
     * can end up empty.
     */
    static String getWifiMac(Context context) {
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService("wifi");
            WifiInfo info = wifiManager.getConnectionInfo();
            if (info != null) {
                return info.getMacAddress();
            }
        } catch (Exception e) {
        }
        return null;
    }

    public final void sendStat(String fromType) {
        LogUtil2.debug("LoginModule.", "LoginStatSender", "sendStat Entry! from type :  " + fromType);
        // A null or empty page type sends nothing and leaves the flag untouched.
        if (TextUtils.isEmpty(fromType)) {
            return;
        }
        // Only the exact stored string "true" stops sending. The flag is written asynchronously
        // after a success, so calls made before a reply arrives may each start a request.
        boolean trigger = !"true".equals(PluginPrefs.readString(this.context, "login_stat_sended"));
        if (!trigger) {
            LogUtil2.debug("LoginModule.", "LoginStatSender", "need not send stat!");
            return;
        }
        final String pageType = fromType;
        // The network work runs on a new thread so the caller is not blocked; nothing joins or
        // cancels it.
        new Thread() {
            public final void run() {
                StringBuilder builder = new StringBuilder();
                builder.append("http://stats.example/system/login?");

                String from = PassportUrl.buildFromContext(LoginStatSender.this.context);
                builder.append("from=" + from).append("&");
                builder.append("pagetype=" + pageType).append("&");

                StringBuilder sb = new StringBuilder();
                sb.append("mid=");
                sb.append(LoginStatSender.this.getDeviceId());
                builder.append(sb.toString()).append("&");

                // The resulting query has the shape ?from=X&pagetype=Y&mid=Z&appid=W, with appid
                // last and no trailing ampersand.
                builder.append("appid=" + AppIdResolver.resolveAppKey(LoginStatSender.this.context, LoginStatSender.this.intent));

                String url = builder.toString();
                LogUtil2.debug("LoginModule.", "LoginStatSender", "stat url: " + url);
                String resp = ServerAgentWrap.fetchByUrl(LoginStatSender.this.context, url);
                LogUtil2.debug("LoginModule.", "LoginStatSender", "stat res: " + resp);

                try {
                    // A reply that is not valid JSON lands in the catch and is reported; the flag
                    // stays unset, so a later sendStat tries again.
                    JSONObject jso = new JSONObject(resp);
                    // A missing status reads as -1, so only an explicit 1 marks success.
                    if (1 == jso.optInt("status", -1)) {
                        PluginPrefs.saveString(LoginStatSender.this.context, "login_stat_sended", "true");
                        LogUtil2.debug("LoginModule.", "LoginStatSender", "send stat ok save flag!");
                    }
                } catch (Exception e) {
                    ErrorReporter.errorWithThrowable("LoginStatSender", "send stat error!", e);
                }
            }
        }.start();
    }

    // Device id if permitted, else the Wi-Fi MAC, hashed and cached.
    String getDeviceId() {
        if (TextUtils.isEmpty(this.deviceId)) {
            TelephonyManager phone = (TelephonyManager) context.getSystemService("phone");
            PackageManager pm = context.getPackageManager();

            // 0 is PackageManager.PERMISSION_GRANTED; without the permission, the device id is
            // never queried.
            if (pm.checkPermission("android.permission.READ_PHONE_STATE", context.getPackageName()) == 0) {
                this.deviceId = phone.getDeviceId();
            } else {
                this.deviceId = null;
            }

            if (TextUtils.isEmpty(this.deviceId)) {
                this.deviceId = getWifiMac(context);
            }
            // An empty result is returned unhashed, and the URL then carries mid=null or an empty
            // mid.
            if (!(TextUtils.isEmpty(this.deviceId))) {
                this.deviceId = Md5Util.md5(this.deviceId);
            }
        }
        if (TextUtils.isEmpty(this.deviceId)) {
            LogUtil2.debug("LoginModule.", "LoginStatSender", "mid is empty");
        } else {
            LogUtil2.debug("LoginModule.", "LoginStatSender", "mid is " + this.deviceId);
        }
        return this.deviceId;
    }
}
