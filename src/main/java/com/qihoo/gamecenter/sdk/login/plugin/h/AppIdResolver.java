/*
 * Resolves three request identifiers: the app key, the SDK version and the device id. Each uses
 * the same three-step chain: a string extra on the given Intent, then a fallback lookup, then the
 * literal "default", so callers never get null or empty back.
 */
package com.qihoo.gamecenter.sdk.login.plugin.h;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.AppInfo;

public final class AppIdResolver {
    public static String resolveAppKey(Context ctx, Intent it) {
        String appKey = null;
        if (it != null) {
            appKey = it.getStringExtra("app_key");
        }
        if (TextUtils.isEmpty(appKey)) {
            appKey = AppInfo.getAppKey(ctx);
        }
        if (TextUtils.isEmpty(appKey)) {
            return "default";
        }
        return appKey;
    }

    public static String resolveSdkVersion(Intent it) {
        String sdkVersion = null;
        if (it != null) {
            sdkVersion = it.getStringExtra("insdk_version");
        }
        if (TextUtils.isEmpty(sdkVersion)) {
            sdkVersion = LoginUtils.getClientIdString();
        }
        if (TextUtils.isEmpty(sdkVersion)) {
            return "default";
        }
        return sdkVersion;
    }

    public static String resolveImei(Context ctx, Intent it) {
        String imei = null;
        if (it != null) {
            imei = it.getStringExtra("app_imei");
        }
        // The ctx check lets a null context fall straight through to "default"; resolveAppKey
        // makes no such check before its own fallback.
        if (TextUtils.isEmpty(imei) && ctx != null) {
            imei = LoginUtils.getDeviceId(ctx);
        }
        if (TextUtils.isEmpty(imei)) {
            return "default";
        }
        return imei;
    }
}
