/*
 * Builds the RSA-encrypted, URL-safe strings that carry card and device data to the payment
 * server. Each builder puts only non-empty values into a JSONObject, logs a JSONException and
 * carries on, and then encodes the resulting text through RsaEncryptor even when it is "{}".
 * buildQuickPayInfo is keyed on an MD5 of the IMEI. The two device builders share the same
 * location step: a Location with an empty provider is passed to SupportUtils.fetchLocation and
 * used only if a provider is set afterwards.
 */
package com.qihoo.gamecenter.sdk.pay.credit;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.crypto.RsaEncryptor;
import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.common.util.Md5Util;
import com.qihoo.gamecenter.sdk.support.utils.SupportUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 辅助工具类
 */
public final class CreditUtil {
    private static final String TAG = "CreditUtil";

    /**
     * 登录快捷支付需要的信息
     */
    public static String buildQuickPayInfo(final Context ctx) {
        // Passes no card data and isOpenbind false, so the payload holds at most the did.
        return buildQuickPayInfo(ctx, null, null, null, null, null, null, null, null, null, null, null, false);
    }

    /**
     * 登录快捷支付需要的信息
     */
    public static String buildQuickPayInfo(final Context ctx, String bindId, String cardNumber, String expire, String cvv2, 
            String phone, String os_cardid, String os_cardname, String sixcode, String type, String bankcode, String flag, boolean isOpenbind) {
        JSONObject json = new JSONObject();

        // build extra data
        String did = Md5Util.md5(AppInfo.getImei(ctx));
        // did is the MD5 of the IMEI returned by AppInfo.
        LogUtil2.debug("PayModule.", TAG, "did=", did);
        try {
            // 没有did时不填任何字段
            if (!TextUtils.isEmpty(did)) {
                json.put("did", did);

                if (!TextUtils.isEmpty(bindId)) {
                    // isOpenbind only picks the key name for the bind id: "bindid" when true,
                    // "bind_id" otherwise.
                    if(isOpenbind){
                        json.put("bindid", bindId);
                    }else{
                        json.put("bind_id", bindId);
                    }
                }
                if(!TextUtils.isEmpty(cardNumber)){
                    json.put("card_no", cardNumber);
                }
                if(!TextUtils.isEmpty(expire)){
                    json.put("card_expire", expire);
                }
                if(!TextUtils.isEmpty(cvv2)){
                    json.put("cvv2", cvv2);
                }
                if(!TextUtils.isEmpty(phone)){
                    json.put("card_phone", phone);
                }
                // os_cardid, os_cardname and sixcode are stored under the server names idno,
                // accname and card_pwd, the same names listed in BoundCard.CARD_FIELDS.
                if(!TextUtils.isEmpty(os_cardid)){
                    json.put("idno", os_cardid);
                }
                if(!TextUtils.isEmpty(os_cardname)){
                    json.put("accname", os_cardname);
                }
                if(!TextUtils.isEmpty(sixcode)){
                    json.put("card_pwd", sixcode);
                }
                if(!TextUtils.isEmpty(type)){
                    json.put("cardtype", type);
                }
                if(!TextUtils.isEmpty(bankcode)){
                    json.put("sub_bank_code", bankcode);
                }
                if(!TextUtils.isEmpty(flag)){
                    json.put("need_bind", flag);
                }
            }
        } catch (JSONException e) {
            // A failed put is only logged, and the keys added before it are still encrypted and
            // returned.
            LogUtil2.warn("PayModule.", TAG, e.toString());
        }
        String quickInfo = json.toString();
        LogUtil2.debug("PayModule.", TAG, "quickInfo built");
        // Encoding sits outside the try, so an encrypted string is returned whether or not a put
        // failed.
        return RsaEncryptor.getInstance().encodeUrlSafe(quickInfo);

    }

    /**
     * 构建手机功能id信息
     *
     * */
    public static String buildDeviceInfo(final Context ctx) {
        JSONObject json = new JSONObject();

        // build extra data
        String imsi = AppInfo.getImsi(ctx);
        String mac = AppInfo.getMac(ctx);
        String mobileNum = AppInfo.getMobileNum(ctx);
        // device_id and imei are both read from AppInfo.getImei, so the two keys carry the same
        // value.
        String device_id = AppInfo.getImei(ctx);
        String imei = AppInfo.getImei(ctx);

        // 获取位置信息
        Location loc = new Location("");
        LogUtil2.debug("PayModule.", TAG, "start updateLocation");
        // fetchLocation fills loc in place; since the provider starts empty, a non-empty provider
        // afterwards is the only sign that a fix was written.
        SupportUtils.fetchLocation(ctx, loc);
        LogUtil2.debug("PayModule.", TAG, "end updateLocation");
        String latitude = null;
        String longitude = null;
        String locatime = null;
        if (!TextUtils.isEmpty(loc.getProvider())) {
            LogUtil2.debug("PayModule.", TAG, "loc=", loc.toString());
            latitude = String.valueOf(loc.getLatitude());
            longitude = String.valueOf(loc.getLongitude());
            locatime = String.valueOf(loc.getTime());
        }
        try {
            // Both coordinates are set together, so this holds exactly when a fix was found.
            if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
                // With a 13-digit time and two separators, the coordinates share 49 characters; a
                // longer string is cut from the end, so the time loses digits first.
                String position = latitude + "|" + longitude + "|" + locatime;
                // 不超过64个字符
                if (position.length() > 64)
                    position = position.substring(0, 64);
                json.put("position", position);
            }
            if (!TextUtils.isEmpty(imsi)) {
                json.put("imsi", imsi);
            }
            if (!TextUtils.isEmpty(mac)) {
                json.put("mac", mac);
            }
            if (!TextUtils.isEmpty(mobileNum)) {
                json.put("mobile_num", mobileNum);
            }
            if (!TextUtils.isEmpty(imei)) {
                json.put("imei", imei);
            }
            if (!TextUtils.isEmpty(device_id)) {
                json.put("device_id", device_id);
            }
            // The current epoch milliseconds, written even when no other key is present.
            json.put("device_time", System.currentTimeMillis());
        } catch (JSONException e) {
            LogUtil2.warn("PayModule.", TAG, e.toString());
        }
        return RsaEncryptor.getInstance().encodeUrlSafe(json.toString());

    }

    /**
     * 构建手机功能信息,比前一个少了上送IMEI、device id号和设备时间
     *
     * */
    public static String buildBasicDeviceInfo(final Context ctx) {
        // Uses the same location and key rules as buildDeviceInfo, but logs a JSONException at
        // error level rather than warn.
        JSONObject json = new JSONObject();
        // build extra data
        String imsi = AppInfo.getImsi(ctx);
        String mac = AppInfo.getMac(ctx);
        String mobileNum = AppInfo.getMobileNum(ctx);
        // 获取位置信息
        Location loc = new Location("");
        LogUtil2.debug("PayModule.", TAG, "start updateLocation");
        SupportUtils.fetchLocation(ctx, loc);
        LogUtil2.debug("PayModule.", TAG, "end updateLocation");
        String latitude = null;
        String longitude = null;
        String locatime = null;
        if (!TextUtils.isEmpty(loc.getProvider())) {
            LogUtil2.debug("PayModule.",TAG, "loc=", loc.toString());
            latitude = String.valueOf(loc.getLatitude());
            longitude = String.valueOf(loc.getLongitude());
            locatime = String.valueOf(loc.getTime());
        }
        try {
            if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
                String position = latitude + "|" + longitude + "|" + locatime;
                // 不超过64个字符
                if (position.length() > 64)
                    position = position.substring(0, 64);
                json.put("position", position);
            }
            if (!TextUtils.isEmpty(imsi)) {
                json.put("imsi", imsi);
            }
            if (!TextUtils.isEmpty(mac)) {
                json.put("mac", mac);
            }
            if (!TextUtils.isEmpty(mobileNum)) {
                json.put("mobile_num", mobileNum);
            }
        } catch (JSONException e) {
            LogUtil2.error("PayModule.", TAG, e.toString());
        }
        return RsaEncryptor.getInstance().encodeUrlSafe(json.toString());
    }

}
