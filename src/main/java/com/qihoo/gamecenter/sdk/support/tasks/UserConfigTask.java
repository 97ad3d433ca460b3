/*
 * Fetches per-user feature switches. buildParams needs a user id in argument 0. It puts that id,
 * the app key, a timestamp and two RSA-encoded JSON blobs into a sorted map: an IMEI hash, plus
 * any available IMSI, MAC, phone number and position. It signs the map and encrypts the result
 * with a new session key kept in the inherited sessionKey field. It returns only the ciphertext
 * "d" and the RSA-encoded key "k". parseContent starts a UserConfig from defaults and overrides
 * them from module_config.switch only when error_code is 0.
 */
package com.qihoo.gamecenter.sdk.support.tasks;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.crypto.RsaEncryptor;
import com.qihoo.gamecenter.sdk.common.task.HttpAsyncTask;
import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.common.util.EncryptUtil;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.common.util.Md5Util;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserConfigTask extends HttpAsyncTask {

    public UserConfigTask(Context context, ResponseCallback responseCallback) {
        super(context, responseCallback, true);
    }

    /**
     * The device id is the MD5 of the IMEI and is added only when non-empty, so the encoded JSON
     * may be just {}.
     */
    private static String buildQuickInfo(Context context) {
        JSONObject jsonObject = new JSONObject();
        String did = Md5Util.md5(AppInfo.getImei(context));
        LogUtil2.debug("SupportModule.", "MGUserConfigTask", "did=", did);

        try {
            if (!TextUtils.isEmpty(did)) {
                jsonObject.put("did", did);
            }
        } catch (JSONException e) {
            LogUtil2.warn("SupportModule.", "MGUserConfigTask", e.toString());
        }
        String quickInfo = jsonObject.toString();

        LogUtil2.debug("SupportModule.", "MGUserConfigTask", "quickInfo=",
                quickInfo);
        // The JSON is replaced by its RSA-encoded form, which is what buildParams puts into the
        // signed map.
        quickInfo = RsaEncryptor.getInstance().encodeUrlSafe(quickInfo);

        return quickInfo;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.qihoo.gamecenter.sdk.common.task.HttpAsyncTask#getUrl()
     */
    @Override
    protected String getUrl() {
        String url = "http://api.gamecenter.example/mobile/user_config_v2";
        return url;
    }

    /**
     * Collects IMSI, MAC and phone number, each only when non-empty, plus a position entry when
     * latitude and longitude are both present. Returns the JSON RSA-encoded.
     */
    private static String buildRiskControl(Context context) {
        JSONObject jsonObject = new JSONObject();

        String imsi = AppInfo.getImsi(context);
        String mac = AppInfo.getMac(context);
        String mobileNum = AppInfo.getMobileNum(context);
        String lat = null;
        String lng = null;
        String t = null;
        Location loc = new Location("");
        if (!TextUtils.isEmpty(loc.getProvider())) {
            LogUtil2.debug("SupportModule.", "MGUserConfigTask", "loc=",
                    loc.toString());
            t = String.valueOf(loc.getTime());
            lat = String.valueOf(loc.getLatitude());
            lng = String.valueOf(loc.getLongitude());
        }

        try {
            if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lng)) {
                // Position is "lat|lng|time" cut to at most 64 characters; a longer string loses
                // its tail, which can drop part or all of the time.
                String position = lat + "|" + lng + "|" + t;
                if (position.length() > 64) {
                    position = position.substring(0, 64);
                }
                jsonObject.put("position", position);
            }
            if (!TextUtils.isEmpty(imsi)) {
                jsonObject.put("imsi", imsi);
            }
            if (!TextUtils.isEmpty(mac)) {
                jsonObject.put("mac", mac);
            }
            if (!TextUtils.isEmpty(mobileNum)) {
                jsonObject.put("mobile_num", mobileNum);
            }
        } catch (JSONException e) {
            LogUtil2.error("SupportModule.", "MGUserConfigTask", e.toString());
        }

        String riskControl = jsonObject.toString();
        riskControl = RsaEncryptor.getInstance().encodeUrlSafe(riskControl);
        return riskControl;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.qihoo.gamecenter.sdk.common.task.HttpAsyncTask#buildUrl(android.content.Context,
     * java.lang.String[])
     */
    @Override
    protected String buildUrl(Context context, String... args) {
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.qihoo.gamecenter.sdk.common.task.HttpAsyncTask#buildParams(android.content.Context,
     * java.lang.String[])
     */
    @Override
    protected Map buildParams(Context context, String... args) {
        // Without a user id no parameters are built and null is returned.
        String userId = getArg(0, args);
        if (TextUtils.isEmpty(userId)) {
            return null;
        }

        // TreeMap keeps keys sorted (app_key, quick_info, risk_control, t, user_id) when the map
        // is handed to buildSignedQuery.
        TreeMap params = new TreeMap();
        params.put("user_id", userId);
        params.put("app_key", AppInfo.getAppKey(context));
        // Milliseconds since the epoch, so each call signs a different payload.
        String t = String.valueOf(System.currentTimeMillis());
        params.put("t", t);
        String quickInfo = buildQuickInfo(context);
        LogUtil2.debug("SupportModule.", "MGUserConfigTask", "quickInfo=",
                quickInfo);
        if (!TextUtils.isEmpty(quickInfo)) {
            params.put("quick_info", quickInfo);
        }
        String riskControl = buildRiskControl(context);
        LogUtil2.debug("SupportModule.", "MGUserConfigTask", "riskControl=",
                riskControl);
        if (!TextUtils.isEmpty(riskControl)) {
            params.put("risk_control", riskControl);
        }
        String signKey = AppInfo.getSignKey(context);
        String signedParams = AppInfo.buildSignedQuery(params, signKey);
        // The key goes into the inherited field rather than a local, so it stays on the task after
        // this method returns; each call replaces it.
        sessionKey = AppInfo.generateKey();
        String d = EncryptUtil.encrypt(signedParams, sessionKey);
        //调用RSA
        String k = RsaEncryptor.getInstance().encodeUrlSafe(sessionKey);
        // A fresh map replaces the signed one, so the plaintext fields leave this method only
        // inside d.
        params = new TreeMap();
        params.put("k", k);
        params.put("d", d);

        LogUtil2.debug("SupportModule.", "MGUserConfigTask", getUrl(), "?k=", k,
                "&d=", d);

        return params;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.qihoo.gamecenter.sdk.common.task.HttpAsyncTask#parseContent(org.json.JSONObject)
     */
    @Override
    protected Object parseContent(JSONObject jsonObject) {
        // Returns null only for null input. Any other reply yields a UserConfig, keeping the
        // defaults when error_code is absent or not 0.
        UserConfig userConfig = null;
        if (null != jsonObject) {
            int errorCode = -1;
            boolean showMessage = true;
            // Defaults of 600000 and 900000 ms are 10 and 15 minutes, the same as UserConfig's
            // field defaults.
            int messageMinInterval = 600000;
            int messageMaxInterval = 900000;
            boolean showMemoryClear = true;
            boolean showPayService = true;
            boolean showBBS = true;
            String bbsUrl = "";

            errorCode = jsonObject.optInt("error_code", -1);
            if (errorCode == 0) {
                JSONObject module_config = jsonObject
                        .optJSONObject("module_config");
                if (module_config != null) {
                    JSONObject switchConfig = module_config
                            .optJSONObject("switch");
                    if (switchConfig != null) {
                        JSONObject message = switchConfig
                                .optJSONObject("message");
                        if (message != null) {
                            // optInt gives 0 for a missing is_on, so an entry present without it
                            // turns that switch off, while an absent entry keeps the default true.
                            showMessage = (message.optInt("is_on") == 1);
                            // The server value is in seconds: min_interval 300 becomes 300000 ms.
                            // A missing field gives 0 ms, not the default.
                            messageMinInterval = message.optInt("min_interval") * 1000;
                            messageMaxInterval = message.optInt("max_interval") * 1000;
                        }

                        JSONObject memoryClear = switchConfig
                                .optJSONObject("memory_clear");
                        if (memoryClear != null) {
                            showMemoryClear = (memoryClear.optInt("is_on") == 1);
                        }

                        JSONObject customerService = switchConfig
                                .optJSONObject("customer_service");
                        if (customerService != null) {
                            showPayService = (customerService.optInt("is_on") == 1);
                        }

                        JSONObject forum = switchConfig.optJSONObject("forum");
                        if (forum != null) {
                            showBBS = (forum.optInt("is_on") == 1);
                            bbsUrl = forum.optString("url");
                            // When a forum entry exists, showBBS ends true only if its URL is
                            // non-empty. With no forum entry, the default true stays alongside an
                            // empty bbsUrl.
                            if (showBBS && TextUtils.isEmpty(bbsUrl)) {
                                showBBS = false;
                            }
                        }
                    }
                }
            }

            LogUtil2.debug("SupportModule.", "MGUserConfigTask", "showMessage=",
                    showMessage);
            LogUtil2.debug("SupportModule.", "MGUserConfigTask",
                    "showMemoryClear=", showMemoryClear);
            LogUtil2.debug("SupportModule.", "MGUserConfigTask",
                    "showPayService=", showPayService);
            LogUtil2.debug("SupportModule.", "MGUserConfigTask", "showBBS=",
                    showBBS);
            LogUtil2.debug("SupportModule.", "MGUserConfigTask", "bbsUrl=",
                    bbsUrl);
            LogUtil2.debug("SupportModule.", "MGUserConfigTask",
                    "messageMinInterval=", messageMinInterval);
            LogUtil2.debug("SupportModule.", "MGUserConfigTask",
                    "messageMaxInterval=", messageMaxInterval);

            userConfig = new UserConfig();
            userConfig.errorCode = errorCode;
            // The whole reply is kept as text alongside the parsed values.
            userConfig.json = jsonObject.toString();
            userConfig.showMessage = showMessage;
            userConfig.messageMinInterval = messageMinInterval;
            userConfig.messageMaxInterval = messageMaxInterval;
            userConfig.showMemoryClear = showMemoryClear;
            userConfig.showPayService = showPayService;
            userConfig.showBBS = showBBS;
            userConfig.bbsUrl = bbsUrl;
        }

        return userConfig;
    }

    /**
     * Field defaults equal the fallbacks in parseContent, errorCode -1 included, so a directly
     * built instance matches a reply without switch settings.
     */
    public static final class UserConfig {
        int errorCode = -1;

        public String json = "";
        public boolean showMessage = true;
        public int messageMinInterval = 600000;
        public int messageMaxInterval = 900000;
        public boolean showMemoryClear = true;
        public boolean showPayService = true;
        public boolean showBBS = true;
        public String bbsUrl = "";
    }

}
