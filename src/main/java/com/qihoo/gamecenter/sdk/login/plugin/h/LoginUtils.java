/*
 * Static helpers used across the login module: screen scaling and keyboard control, launching the
 * shared container activity, network, SIM and device queries, and the request signing and
 * DES/Base64 coding used to talk to the account servers. The request path runs from buildSignedUrl
 * through buildSignedParams, which signs the parameters (signParams), encrypts the signature with
 * DES (encryptParams, desEncrypt) and encodes the result. The response path is
 * parseUserCenterResult for plain JSON, or parseRelationshipResult, which first tries to decode
 * with decodeResponse and desDecrypt. The only shared mutable state is the cached scale factor and
 * the seeded Random; the rest of the class is stateless.
 */
package com.qihoo.gamecenter.sdk.login.plugin.h;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.common.util.Base64Coder;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.common.util.Md5Util;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.login.plugin.SdkInfo;
import com.qihoo.gamecenter.sdk.social.plugin.PaymentStrings;
import com.qihoo.gamecenter.sdk.login.plugin.bindphone.LoginLayer;
import com.qihoo.gamecenter.sdk.login.plugin.db.UserTokenDbHelper;
import com.qihoo.gamecenter.sdk.login.plugin.logic.LoginLogic;
import com.qihoo.gamecenter.sdk.login.plugin.login.LoginConfig;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.LoginViewController;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.SpanClickListener;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.TextLinkHelper;
import com.qihoo.gamecenter.sdk.login.plugin.task.SocialUserLoginTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class LoginUtils {

    /**
     * Candidate codes are checked against these exact, case-sensitive strings by isWeakPassword,
     * which generateRandomCode calls.
     */
    private static final String[] WEAK_PASSWORDS = new String[] {
        "asdasd", "asdfgh", "asdfghjkl", "Iloveyou", "qwerty", "Password",
        "Passwd", "Woaini", "Wodemima", "Woaiwojia", "zxcvbn", "tamade",
        "nimade", "123abc",

        "0123456", "0123456789", "100200", "102030", "121212", "111222", "115415", "123000", "123123", "123789", "12301230", "123321", "123456", "1234560", "123465", "1234567",
        "12345678", "123456789", "1234567890", "123123123", "1314520", "1314521", "147258369", "147852369", "159357", "168168", "201314", "211314", "321321", "456456", "4655321",
        "520520", "521521", "5201314", "741852", "741852963", "7758258", "7758521", "654321", "852963", "987654", "963852741",

        "000000", "111111", "11111111", "112233", "666666", "888888", "abcdef", "abcabc", "abc123", "a1b2c3", "aaa111", "123qwe", "qweasd",

        "admin", "password", "p@ssword", "passwd", "iloveyou",

        "1qaz2wsx", "qwertyuiop", "qq123456", "1q2w3e4r", "123456abc", "abc123456", "qazwsxedc", "1q2w3e4r5t"
    };

    /**
     * Upper-case digits, so toHexString and md5 always produce capital A to F.
     */
    private static final char[] HEX_DIGITS = {
        '0', '1', '2', '3', '4', '5',
        '6', '7', '8', '9', 'A', 'B',
        'C', 'D', 'E', 'F',
    };

    /**
     * Cached result of scaleValue; 0 means it has not been computed yet, and once set it is never
     * recomputed for the life of the process.
     */
    private static float scale = 0;

    /**
     * Seeded from the clock at class load; read only by the fallback branch of
     * generateRandomAccountId.
     */
    private static Random RANDOM = new Random(System.currentTimeMillis());
    public static final String SYMBOLS[] = {
        "-", " ", "~", "!", "@", "#", "$", "%", "^",
        "&", "*", "(", ")", "+", "="
    };

    /**
     * Plain dp-to-pixel conversion delegated to AppInfo; unlike scaleValue it is not cached here.
     */
    public static int scaleByDensity(Context context, float value) {
        return AppInfo.dipToPx(context, value);
    }

    /**
     * Computes a screen-size factor once and caches it in scale, so later calls just multiply. The
     * context must be an Activity, or the cast throws. Example: a 1280x800 dp landscape screen
     * gives w = 1280*2/3 = 853, which is xlarge (2.25); at density 1.0 that stays 2.25. A 360x640
     * dp phone at density 3.0 is small (1.0), and since 1.0 is not above 3.0 the factor falls back
     * to 1.0.
     */
    public static float scaleValue(Context context, float value) {
        Activity activity = (Activity)context;
        if (scale <= 0) {
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Pixels divided by density gives the screen size in dp, so the buckets below compare
            // dp and not raw pixels.
            int dpiWidth = (int)(metrics.widthPixels / metrics.density);
            int dpiHeight = (int)(metrics.heightPixels / metrics.density);
            int[] dpiSize = new int[]{ dpiWidth, dpiHeight  };
            int w = dpiSize[0];
            int h = dpiSize[1];
            // In landscape the wider side is reduced to two thirds before bucketing, so the same
            // device lands in a nearby bucket in either orientation.
            if (w > h) {
                w = w * 2 / 3;
            }
            float tmpScale = 1.0f;
            if (w < 480) { // small
                tmpScale = 1.0f;
            } else if (w < 600) { // normal
                tmpScale = 1.5f;
            } else if (w < 720) { // large
                tmpScale = 1.5f * 1.25f;
            } else { // xlarge
                tmpScale = 1.5f * 1.5f;
            }
            float density = activity.getResources().getDisplayMetrics().density;
            // The bucket factor is divided by the density only when it exceeds it; otherwise, and
            // on densities below 1.0, no extra scaling is applied.
            if (density >= 1.0f && tmpScale > density) {
                tmpScale = tmpScale / density;
            } else {
                tmpScale = 1.0f;
            }
            LogUtil2.debug("LoginModule.", "Utils","getScale --> scale = "
                    + tmpScale + ", density = " + density + ", w = " + w
                    + ", h = " + h);
            scale = tmpScale;
        }
        return value * scale;
    }

    /**
     * Requires the controller to be a LoginLayer; any other implementation makes the cast throw
     * ClassCastException.
     */
    public static LoginLogic getLoginModel(LoginViewController controller) {
        LoginLayer layer = (LoginLayer)controller;
        return layer.accountService;
    }

    /**
     * Wraps a plain-JSON user-center reply in a ResponseData. The status comes from the top-level
     * errno; when that is absent or -1, content.errno is used instead. If the text is not JSON, or
     * the content object is missing, the exception is reported and the fields set so far stay as
     * they are. Any non-zero status is sent to LoginStatUtils together with the url and payload.
     */
    public static ResponseData parseUserCenterResult(String tag, Context context, String response, String url) {
        tag = "Utils_" + tag;
        LogUtil2.debug("LoginModule.", tag, "checkUserCenterServerResult res = ", response, " url = ", url);
        ResponseData jsonHelper = new ResponseData();
        jsonHelper.raw = response;
        jsonHelper.text = response;
        try {
            jsonHelper.json = new JSONObject(jsonHelper.text);
            jsonHelper.status = jsonHelper.json.optInt("errno", -1);
            if (-1 == jsonHelper.status) {
                jsonHelper.status = jsonHelper.json.getJSONObject("content").optInt("errno", -1);
            }
        } catch (Exception e) {
            LogUtil2.debug("LoginModule.", tag, "checkUserCenterServerResult Exception! ", e.getLocalizedMessage());

            ErrorReporter.errorWithThrowable("Utils", "", e);
        }
        
        if (jsonHelper.status != 0) {
            LoginStatUtils.reportApiError(context, String.valueOf(jsonHelper.status), url, jsonHelper.getPayload(), false);
        }
        
        return jsonHelper;
    }
    
    /**
     * Same flow as parseUserCenterResult, but the reply is first passed through decodeResponse
     * with the given key, and only the top-level errno is read. A reply that can neither be
     * decrypted nor parsed reaches JSONObject unchanged and ends in the catch block.
     */
    public static ResponseData parseRelationshipResult(String tag, Context context, String response, String key, String url) {
        tag = "Utils_" + tag;
        LogUtil2.debug("LoginModule.", tag, "checkRelationshipServerResult res = ", response);
        ResponseData jsonHelper = new ResponseData();
        jsonHelper.raw = response;
        try {
            jsonHelper.text = decodeResponse(response, key);
            LogUtil2.debug("LoginModule.", tag, "decoded = ", jsonHelper.text);
            jsonHelper.json = new JSONObject(jsonHelper.text);
            jsonHelper.status = jsonHelper.json.optInt("errno", -1);
        } catch (Exception e) {
            LogUtil2.debug("LoginModule.", tag, "checkRelationshipServerResult Exception! ", e.getLocalizedMessage());
            ErrorReporter.errorWithThrowable("Utils", "", e);
        }
        
        if (jsonHelper.status != 0) {
            LoginStatUtils.reportApiError(context, String.valueOf(jsonHelper.status), url, jsonHelper.getPayload(), false);
        }
        
        return jsonHelper;
    }

    // 随机生成字符串的前8位
    public static String randomHexPrefix() {
        // Relies on generateRandomHex returning at least 8 characters: 32 hex digits normally, or
        // the millisecond timestamp in decimal on fallback.
        String hexRandom = generateRandomHex();
        return hexRandom.substring(0, 8);
    }

    public static String randomUuid() {
        return UUID.randomUUID().toString();
    }

    /**
     * Builds {"errno":status,"errmsg":errmsg}; returns null only if JSONObject.put throws.
     */
    public static String buildErrorJson(int status, String errmsg) {
        String json = null;
        try {
            JSONObject jo = new JSONObject();
            jo.put("errno", status);
            jo.put("errmsg", errmsg);
            json = jo.toString();
        } catch (Exception e) {

        }
        return json;
    }

    /**
     * 计算字符串的MD5值（大写十六进制）
     */
    public static String md5(String str) {
        // Uses the platform default charset for the bytes, so the hash of non-ASCII text depends
        // on that charset. If MD5 is unavailable the input string is returned unchanged.
        byte key[] = str.getBytes();

        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(key);

            key = digest.digest();
            str = toHexString(key);
        } catch (NoSuchAlgorithmException e) {
            ErrorReporter.errorWithThrowable("Utils", "", e);
        }
        return str;
    }

    /**
     * DES加密后Base64编码
     */
    public static String encryptDesBase64(String text, String key) {
        // Returns an empty string when encryption or encoding throws; errors are reported, never
        // rethrown.
        String encoded = "";
        try {
            byte[] buf = desEncrypt(text.getBytes(), key.getBytes());
            encoded = new String(Base64Coder.encode(buf, 0));
        } catch (Exception e) {
            ErrorReporter.errorWithThrowable("Utils", "", e);
        }
        return encoded;
    }

    /**
     * Appends "&signid=<value>" to the url built by buildSignedParams. The value is URL-encoded,
     * and an empty value gives a bare "signid=". If buildSignedParams does not return exactly two
     * pairs, the result is an empty string.
     */
    public static String buildSignedUrl(String url, List<ParamPair> params,
            List<ParamPair> needSignParams, List<ParamPair> extraParams, String secretKey) {
        StringBuilder theUrl = new StringBuilder();
        List<ParamPair> list = buildSignedParams(url, params, needSignParams, extraParams, secretKey);
        if (list != null && list.size() == 2) {
            theUrl.append(list.get(0).value);
            theUrl.append("&");
            if (TextUtils.isEmpty(list.get(1).value)) {
                theUrl.append(list.get(1).key + "=");
            } else {
                theUrl.append(list.get(1).key + "=" + URLEncoder.encode(list.get(1).value));
            }
        }
        return theUrl.toString();
    }

    /**
     * Each pair becomes key+value with no separator (key alone when the value is empty). The
     * strings are sorted lexicographically, concatenated and hashed. Example: pairs b=2, a=1, c=
     * give "b2", "a1", "c", which sort and join to "a1b2c" before hashing.
     */
    private static String signParams(List<ParamPair> list) {
        List<String> pairs = new ArrayList<String>();
        Iterator<ParamPair> paramIterator = list.iterator();
        while (paramIterator.hasNext()) {
            ParamPair param = paramIterator.next();
            pairs.add(param.toString());
        }
        // Sorting makes the signature independent of the order in which callers add parameters.
        Collections.sort(pairs);
        StringBuilder joined = new StringBuilder();
        Iterator<String> pairIterator = pairs.iterator();
        while (pairIterator.hasNext()) {
            String pair = pairIterator.next();
            joined.append(pair);
        }
        return Md5Util.md5(joined.toString());
    }

    /**
     * Each byte becomes two characters, high nibble first. Masking with 0xf0 before the unsigned
     * shift avoids sign extension, so byte -1 (0xFF) gives index 15 twice, i.e. "FF", and 0x3F
     * gives "3F".
     */
    private static String toHexString(byte[] digest) {
        StringBuilder buffer = new StringBuilder(digest.length * 2);
        for (int i = 0; i < digest.length; i++) {
            buffer.append(HEX_DIGITS[(digest[i] & 0xf0) >>> 4]);
            buffer.append(HEX_DIGITS[digest[i] & 0xf]);
        }
        return buffer.toString();
    }

    /**
     * Activity overload: checks both the manager and the window token for null and uses
     * HIDE_NOT_ALWAYS. A call with a variable typed as Activity picks this one, not the Context
     * overload.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if(null != view && null != imm) {
            IBinder binder = view.getWindowToken();
            if(binder != null) {
                imm.hideSoftInputFromWindow(binder, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Hides the keyboard, then shows a network toast and returns when offline. Otherwise it starts
     * the container activity in this app's package with function code 263 and the page title,
     * address and orientation as extras. If the container class cannot be loaded, Class.forName
     * throws and the error is reported, not rethrown.
     */
    public static void openUserExperience(Activity activity, boolean screenOrientation) {
        hideKeyboard(activity);
        if (!isNetworkConnected(activity)) {
            ToastUtil.showToast(activity,
                    PaymentStrings.getString(PaymentStrings.StringKey.network_not_connected),
                    Toast.LENGTH_SHORT);
            return;
        }
        try {
            Class<?> containerClass = Class.forName("com.qihoo.gamecenter.sdk.activity.ContainerActivity");
            if (containerClass != null) {
                Intent intent = new Intent();
                intent.putExtra("function_code", 263);
                intent.putExtra("WEBVIEW_LAYER_EXTRA_TITLE", "Example用户体验改进计划");
                intent.putExtra("WEBVIEW_LAYER_EXTRA_URL", "http://mgame.example/htmlpage/ue_plan.html");
                intent.putExtra("WEBVIEW_LAYER_EXTRA_LOAD_URLDATA", false);
                intent.putExtra("screen_orientation", screenOrientation);
                intent.setClassName(activity.getPackageName(), containerClass.getName());
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            ErrorReporter.errorWithThrowable("Utils", "", e);
        }
    }

    /**
     * Casts the context to Activity, so a non-Activity context throws. Only exactly DENSITY_MEDIUM
     * (160 dpi) counts as true.
     */
    public static boolean isMdpiDensity(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity)context).getWindowManager()
                .getDefaultDisplay().getMetrics(dm);
        LogUtil2.debug("LoginModule.", "Utils","MDpi = " + dm.densityDpi);
        boolean mdpi = dm.densityDpi == DisplayMetrics.DENSITY_MEDIUM;
        return mdpi;
    }

    /**
     * Context overload: the context must be an Activity, and the input manager is not
     * null-checked. It uses flag 0 instead of HIDE_NOT_ALWAYS.
     */
    public static void hideKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = ((Activity) context).getCurrentFocus();
        if (null != view) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Codes 1 to 4 always show the text, code 5 shows it only when showDialogIfUnknow is true, and
     * every other code shows nothing.
     */
    public static void showToastByCode(Context context, int code, String text, boolean showDialogIfUnknow) {
        switch (code) {
            case 1:
            case 2:
            case 3:
            case 4:
                ToastUtil.showToast(context, text, Toast.LENGTH_SHORT);
                break;
            case 5:
                if (showDialogIfUnknow) {
                    ToastUtil.showToast(context, text, Toast.LENGTH_SHORT);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Same launch sequence as openUserExperience with a different title and page; the two methods
     * differ only in those two extras.
     */
    public static void openProductAgreement(Activity activity, boolean screenOrientation) {
        hideKeyboard(activity);
        if (!isNetworkConnected(activity)) {
            ToastUtil.showToast(activity,
                    PaymentStrings.getString(PaymentStrings.StringKey.network_not_connected),
                    Toast.LENGTH_SHORT);
            return;
        }
        try {
            Class<?> containerClass = Class.forName("com.qihoo.gamecenter.sdk.activity.ContainerActivity");
            if (containerClass != null) {
                Intent intent = new Intent();
                intent.putExtra("function_code", 263);
                intent.putExtra("WEBVIEW_LAYER_EXTRA_TITLE", "产品许可协议");
                intent.putExtra("WEBVIEW_LAYER_EXTRA_URL", "http://mgame.example/htmlpage/prod_use_agreement.html");
                intent.putExtra("WEBVIEW_LAYER_EXTRA_LOAD_URLDATA", false);
                intent.putExtra("screen_orientation", screenOrientation);
                intent.setClassName(activity.getPackageName(), containerClass.getName());
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            ErrorReporter.errorWithThrowable("Utils", "", e);
        }
    }

    /**
     * Registers the callback and passes its id as the callback_id extra, so the container activity
     * can find the callback when it runs. A non-Activity context needs FLAG_ACTIVITY_NEW_TASK,
     * because Android refuses to start an activity from outside an activity task without it. Any
     * failure, including a null intent, is reported and swallowed.
     */
    public static void invokeSdkActivity(Context context, Intent intent, IDispatcherCallback callback) {
        LogUtil2.debug("LoginModule.", "Utils", "invokeSdkActivityInterface Entry!");
        try {
            LogUtil2.debug("LoginModule.", "Utils", "invokeSdkActivityInterface fcode = ", intent.getIntExtra("function_code", 0));
            intent.putExtra("callback_id", CallbackRegistry.register(callback));
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            intent.setClassName(context, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
            context.startActivity(intent);
        } catch (Exception e) {
            ErrorReporter.errorWithThrowable("Utils", "", e);
        }
    }

    /**
     * SHOW_IMPLICIT requests the keyboard without forcing it; the view normally needs focus for
     * the request to take effect.
     */
    public static void showKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != imm) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * The click span covers start..end, while the underline and blue colour cover
     * underLineStart..underLineEnd, so the clickable and styled ranges can differ. Nothing is
     * changed when the string or the listener is null. Setting the movement method is what makes
     * the click span react to taps.
     */
    public static void setClickableSpan(TextView tv,
            SpannableString ss, SpanClickListener listener,
                                        int underLineStart, int underLineEnd,
            int start, int end) {
        if (ss != null && listener != null) {
            ss.setSpan(listener, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new UnderlineSpan(), underLineStart, underLineEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#168fff")), underLineStart, underLineEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv.setText(ss);
            tv.setMovementMethod(TextLinkHelper.getMovementMethod());
        }
    }

    /**
     * The has() check makes removing a missing key a no-op; a null json throws inside the try and
     * is only reported.
     */
    public static void removeJsonKey(JSONObject json, String key) {
        try {
            if (json.has(key)) {
                json.remove(key);
            }
        } catch (Exception e) {
            ErrorReporter.errorWithThrowable("Utils", "checkRemoveFromeJSONObject error!", e);
        }
    }

    /**
     * API 9 and later get the sensor variants, which allow either landscape or either portrait
     * direction. Older releases get the fixed orientations.
     */
    public static void setOrientation(boolean isLandscape, Activity activity) {
        int orientation;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            orientation = isLandscape ?
                    ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        } else {
            orientation = isLandscape ?
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        activity.setRequestedOrientation(orientation);
    }

    /**
     * True only when every bit of flag is set in n. Example: n=0b0110, flag=0b0010 gives true, and
     * flag=0b1010 gives false; a flag of 0 always gives true.
     */
    public static boolean hasFlag(int n, int flag) {
        return (n & flag) == flag;
    }

    /**
     * Clears only the bits of flag. Example: n=0b0111, flag=0b0010 gives 0b0101.
     */
    public static int clearFlag(int n, int flag) {
        return n & ~flag;
    }

    /**
     * Shows msg only when offline, and returns the connectivity result so callers can stop early.
     * Toast failures are reported, not thrown.
     */
    public static boolean checkNetworkAndToast(Context context, String msg) {
        boolean connected = isNetworkConnected(context);
        if (!connected) {
            try {
                ToastUtil.showToast(context, msg, Toast.LENGTH_SHORT);
            } catch (Exception e) {
                ErrorReporter.errorWithThrowable("Utils", "", e);
            }
        }
        return connected;
    }

    /**
     * 将参数拼接为 key=value&... 后进行DES加密
     */
    private static byte[] encryptParams(List<ParamPair> list, String settingKey) {
        // Joins the pairs in list order as key=value separated by '&', with no URL encoding, so
        // keys or values containing '&' or '=' are not escaped.
        StringBuilder strBuilder = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            ParamPair pair = list.get(i);
            strBuilder.append(pair.key + "=" + pair.value);
            if (i != list.size() - 1) {
                strBuilder.append("&");
            }
        }
        return desEncrypt(strBuilder.toString().getBytes(), settingKey.getBytes());
    }


    /**
     * DES/CBC加密，密钥同时用作IV；失败时返回null
     */
    private static byte[] desEncrypt(byte[] value, byte[] key) {
        // The same bytes serve as key and IV. DES/CBC needs an 8-byte IV, so a key of any other
        // length makes init throw, and the method returns null. Null or empty input also returns
        // null, without reporting anything.
        byte[] bytes = null;
        if (value == null || value.length <= 0) {
        } else {
            try {
                IvParameterSpec iv = new IvParameterSpec(key);
                SecretKeySpec keySpec = new SecretKeySpec(key, "DES");
                Cipher encryptCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
                encryptCipher.init(Cipher.ENCRYPT_MODE, keySpec, iv);
                bytes = encryptCipher.doFinal(value);
            } catch (Exception e) {
                ErrorReporter.errorWithThrowable("Utils", "", e);
            }
        }
        return bytes;
    }

    /**
     * Inverse of encryptDesBase64 with the same 8-byte key rule. Bad Base64, a wrong key or a null
     * decryption result all end in the catch block, and an empty string is returned.
     */
    public static String decryptDesBase64(String encoded, String settingKey) {
        String decoded = "";
        try {
            byte[] buf = Base64Coder.decode(encoded.getBytes(), 0);
            buf = desDecrypt(buf, settingKey.getBytes());
            decoded = new String(buf);
        } catch (Exception e) {
            ErrorReporter.errorWithThrowable("Utils", "", e);
        }
        return decoded;
    }

    private static byte[] desDecrypt(byte[] value,
            byte[] key) {
        // Mirrors desEncrypt: the key doubles as the IV, and null is returned for empty input or
        // any cipher failure, including wrong padding from a mismatched key.
        byte[] bytes = null;
        if (value == null || value.length <= 0) {
        } else {
            try {
                IvParameterSpec iv = new IvParameterSpec(key);
                SecretKeySpec keySpec = new SecretKeySpec(key, "DES");
                Cipher decryptCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
                decryptCipher.init(Cipher.DECRYPT_MODE, keySpec, iv);
                bytes = decryptCipher.doFinal(value);
            } catch (Exception e) {
                ErrorReporter.errorWithThrowable("Utils", "", e);
            }
        }
        return bytes;
    }

    /**
     * Adds an rkey pair (the RSA-encrypted key, Base64-encoded) to the caller's params list, so
     * the list is modified in place and rkey is part of both the signature and the query. It signs
     * params plus signParams, then DES-encrypts "sign=<md5>" together with any extra pairs using
     * the same key. It returns two pairs: "url" and "signid".
     */
    public static List<ParamPair> buildSignedParams(String url,
            List<ParamPair> params, List<ParamPair> signParams,
            List<ParamPair> extraParams, String key) {
        List<ParamPair> result = new ArrayList<ParamPair>();

        byte[] buf = RsaEncryptUtil.encrypt(key.getBytes());
        String rkey = new String(Base64Coder.encode(buf, 0));
        params.add(new ParamPair("rkey", rkey));
        String signValue = "";
        // signParams are included only in the signature and never in the query string, so the
        // server must receive them some other way.
        if (signParams == null || signParams.isEmpty()) {
            signValue = signParams(params);
        } else {
            List<ParamPair> allSignParams = new ArrayList<ParamPair>();
            allSignParams.addAll(params);
            allSignParams.addAll(signParams);
            signValue = signParams(allSignParams);
        }
        List<ParamPair> signPairs = new ArrayList<ParamPair>();
        signPairs.add(new ParamPair("sign", signValue));
        if (extraParams != null && !extraParams.isEmpty()) {
            signPairs.addAll(extraParams);
        }
        byte[] buffer = encryptParams(signPairs, key);
        String signId = new String(Base64Coder.encode(buffer, 0));
        StringBuilder followBuilder = new StringBuilder();
        // The parameters are appended directly after url with no '?' or '&', so the caller's url
        // must already end with the separator it needs.
        followBuilder.append(url);
        int count = params.size();
        for (int i = 0; i < count; i++) {
            // Empty values are sent as "key=", matching ParamPair.toString, which signs them as
            // the bare key.
            if (TextUtils.isEmpty(params.get(i).value)) {
                followBuilder.append(params.get(i).key + "=");
            } else {
                followBuilder.append(params.get(i).key + "="
                        + URLEncoder.encode(params.get(i).value));
            }
            if (i != count - 1) {
                followBuilder.append("&");
            }
        }
        result.add(new ParamPair("url", followBuilder.toString()));
        result.add(new ParamPair("signid", signId));
        return result;
    }

    /**
     * Delegates storage of the account string to SdCardConfigManager; hasSavedAccount checks
     * against the same store.
     */
    public static void saveLoginAccount(Context context, String qtAccount) {
        LogUtil2.debug("LoginModule.", "Utils", "saveQTLoginAccount Entry account : " + qtAccount);
        SdCardConfigManager.saveQtAccount(context, qtAccount);
    }

    /**
     * True as soon as any network reports connected or connecting. A missing manager, a null info
     * array or any Throwable gives false.
     */
    public static boolean isNetworkConnected(Context context) {
        try {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return false;
            }
            NetworkInfo[] networkInfos = connectivityManager.getAllNetworkInfo();
            if (networkInfos != null) {
                int i = 0;
                while (true) {
                    if (i >= networkInfos.length) {
                        return false;
                    }
                    if (networkInfos[i].isConnectedOrConnecting()) {
                        break;
                    }
                    i += 1;
                }
                return true;
            }
        } catch (Throwable x) {
        }
        return false;
    }

    /**
     * The pattern allows zero digits, so an empty string returns true; a null string throws.
     */
    public static boolean isDigits(String string) {
        Matcher m = Pattern.compile("[0-9]*").matcher(string);
        return m.matches();
    }

    /**
     * Draws six characters from a 32-symbol alphabet that leaves out 0, 1, l and o, using
     * SecureRandom. If the code matches a listed entry it is replaced by a fixed code that is not
     * in the list, so the loop runs at most once.
     */
    public static String generateRandomCode() {
        Random random = new SecureRandom();
        StringBuilder builder = new StringBuilder();
        String chars = "abcdefghijkmnpqrstuvwxyz23456789";
        int charCount = chars.length();
        for (int j = 0; j < 6; j++) {
            builder.append(chars.charAt(random.nextInt(charCount)));
        }
        String checkCode = builder.toString();
        while (isWeakPassword(checkCode)) {
            checkCode = "ptq64a";
        }
        return checkCode;
    }

    /**
     * Linear, case-sensitive exact match against WEAK_PASSWORDS; a null argument returns false,
     * because equals(null) is false.
     */
    public static boolean isWeakPassword(String password) {
        boolean isWeakPassword = false;
        for (String weakPassword : WEAK_PASSWORDS) {
            if (weakPassword.equals(password)) {
                isWeakPassword = true;
                break;
            }
        }
        return isWeakPassword;
    }

    /**
     * 先按Base64+DES解密；失败时尝试把原文当作JSON，仍失败则原样返回
     */
    private static String decodeResponse(String jsonStr, String skey) {
        // Tries Base64 followed by DES first. A null decryption result makes new String throw,
        // which sends control to the JSON fallback. A plain JSON reply is parsed and
        // re-serialized; anything else is returned as given, so the caller's JSON parse then
        // fails.
        String decodedStr = jsonStr;
        try {
            byte[] bytes = Base64Coder.decode(jsonStr, 0);
            bytes = desDecrypt(bytes, skey.getBytes());
            decodedStr = new String(bytes, "UTF-8");
        } catch (Exception e1) {
            try {
                JSONObject json = new JSONObject(jsonStr);
                decodedStr = json.toString();
            } catch (Exception e2) {
            }
        }
        return decodedStr;
    }

    /**
     * Checks only the Wi-Fi network type; a connecting state also counts as connected.
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo wifiNetworkInfo = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifiNetworkInfo != null && wifiNetworkInfo.isConnectedOrConnecting();
    }

    public static boolean hasSavedAccount(Context context, String qtAccount) {
        return SdCardConfigManager.isQtAccountMatch(context, qtAccount);
    }

    /**
     * 判断手机号码是否为手机号码类型
     */
    public static boolean isPhoneNumber(String phoneNum) {
        // matches() must cover the whole string, so only exactly 11 digits, starting with 1 and
        // then 3 to 8, pass. Example: "13812345678" is true, and "12812345678" or "+8613812345678"
        // is false.
        if (!TextUtils.isEmpty(phoneNum)) {
            Pattern p = Pattern.compile("1[3-8][0-9]{9}$");
            return p.matcher(phoneNum).matches();
        }
        return false;
    }

    public static String generateRandomAccountId() {
        // Keeps the first 10 characters of the random hex, or of the decimal timestamp fallback,
        // so the id may contain hex letters and not only digits.
        String accountId = generateRandomHex();
        if (accountId != null && accountId.length() > 10) {
            accountId = accountId.substring(0, 10);
        }
        // In case of the accountId is null
        if (null == accountId) {
            long randomValue = RANDOM.nextLong();
            long bound = 10000000000L;
            // The double modulo keeps the result in 0..9999999999 even when nextLong is negative.
            // Example: -5 % bound is -5, and adding bound and taking the modulo again gives
            // 9999999995.
            long accountNumber = ((randomValue % bound) + bound) % bound;
            accountId = String.valueOf(accountNumber);
        }
        for (int i = 0; i < 10 - accountId.length(); i++) {
            accountId = "0" + accountId;
        }
        return accountId;
    }

    /**
     * Runs one ping, waits for it to exit and then reads its output. It returns the text between
     * the first "(" and the first ")" on the first line that has both. Any exception, including a
     * ")" that comes before "(", leaves the result as an empty string. The reader and process are
     * always closed in finally.
     */
    public static String pingForIp(String ip) {
        String ping = "ping -c 1 " + ip;
        String ipAddress = "";
        Process process = null;
        BufferedReader reader = null;
        try {
            process = Runtime.getRuntime().exec("/system/bin/" + ping);
            process.waitFor();
            reader = new BufferedReader(new InputStreamReader(
                    process.getInputStream()));
            String line = "";
            while ((line = reader.readLine()) != null) {
                int start = line.indexOf("(");
                int end = line.indexOf(")");
                if (start >= 0 && end >= 0) {
                    ipAddress = line.substring(start + 1, end);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil2.debug("LoginModule.", "Utils","getIPException:" + e.getMessage());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
            if (process != null) {
                process.destroy();
            }
        }
        return ipAddress;
    }

    /**
     * 随机生成32位十六进制字符串，失败时返回当前时间戳
     */
    private static String generateRandomHex() {
        String hexRandom = null;
        try {
            // 16 random bytes give 32 upper-case hex characters. If SHA1PRNG is missing, the
            // decimal millisecond time is returned instead.
            SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
            byte[] bytes = new byte[16];
            random.nextBytes(bytes);
            hexRandom = toHexString(bytes);
        } catch (NoSuchAlgorithmException e) {
            hexRandom = Long.toString(System.currentTimeMillis());
        }
        return hexRandom;
    }

    /**
     * Only SIM_STATE_READY counts. Other states, such as absent or locked, return false, and a
     * null manager throws.
     */
    public static boolean isSimReady(Context context) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        int simState = tm.getSimState();
        if (TelephonyManager.SIM_STATE_READY == simState) {
            LogUtil2.debug("LoginModule.", "Utils", "simState = " + simState);
            return true;
        }
        return false;
    }

    public static String getClientKey() {
        return SdkInfo.version;
    }

    public static String getClientIdString() {
        return String.valueOf(SdkInfo.buildNumber);
    }

    public static String getPhoneNumber(Context context) {
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        // Some devices return null or an empty string; null returns early, and an empty string
        // fails the length check below.
        String phoneNumber = tm.getLine1Number();
        if (phoneNumber == null) {
            return null;
        }

        // 进行号码的初步格式化处理
        phoneNumber = phoneNumber.trim();
        // Keeps only the digits while preserving their order, by walking backward and inserting at
        // the front.
        if (!isDigits(phoneNumber)) {
            StringBuilder digits = new StringBuilder();
            int i = phoneNumber.length();
            while (--i >= 0) {
                char ch = phoneNumber.charAt(i);
                if (!Character.isDigit(ch)) {
                    continue;
                }
                digits.insert(0, ch);
            }
            phoneNumber = digits.toString();
        }
        // Keeps the last 11 digits, which removes a country prefix. Example: "+86 138-1234-5678"
        // gives "8613812345678" and then "13812345678". Fewer than 11 digits gives null.
        if (phoneNumber.length() < 11) {
            return null;
        } else {
            phoneNumber = phoneNumber.substring(phoneNumber.length() - 11);
        }
        return phoneNumber;
    }

    /**
     * Tries the telephony device id, then the Wi-Fi MAC address, then the literal "default", so
     * the result is never null or empty.
     */
    public static String getDeviceId(Context context) {
        String deviceId = null;
        try {
            TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                deviceId = tm.getDeviceId();
            }
        } catch (Exception e) {
        }
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = getMacAddress(context);
        }
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = "default";
        }
        return deviceId;
    }

    /**
     * Needs a stored cookie and a matching account in the token database, then calls
     * SocialUserLoginTask.fetchLoginResult in the calling thread. It returns true only when errno
     * is 0 and data.accessinfo.accessToken is non-empty. In that case the token is stored both in
     * CurrentUser and in the database row for the account.
     */
    public static boolean autoLogin(Context context) {
        boolean success = false;
        String qt = CurrentUser.getCookie();
        if (!TextUtils.isEmpty(qt)) {
            String qid = UserTokenDbHelper.getInstance(context).getAccountByQt(qt);
            if (!TextUtils.isEmpty(qid)) {
                Intent intent = new Intent();
                intent.putExtra("login_type", LoginConfig.getLoginType());
                ResponseData jsonHelper = SocialUserLoginTask.fetchLoginResult(context, intent, null);
                if (jsonHelper != null && jsonHelper.json != null) {
                    try {
                        int status = jsonHelper.json.optInt("errno", -1);
                        if (0 == status) {
                            String accessToken = jsonHelper.json.getJSONObject("data").getJSONObject("accessinfo").optString("accessToken", "");
                            if (!TextUtils.isEmpty(accessToken)) {
                                CurrentUser.setSecondaryExtra(accessToken);
                                UserTokenDbHelper.getInstance(context).updateTokenByAccount(qid, accessToken);
                                success = true;
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
        return success;
    }

    /**
     * Starts the float-window service by an explicit component in this app's own package, with
     * empty fQid and fQt extras. Any Throwable, including a security exception, is logged and
     * swallowed.
     */
    public static void startFloatService(Context context) {
        LogUtil2.debug("LoginModule.", "Utils", "logoutInFloatService Entry!");
        try {
            String packageName = context.getPackageName();
                LogUtil2.debug("LoginModule.", "Utils",
                        "start float window local service, package: ", packageName);
                Intent serviceIntent = new Intent(
                        "com.qihoo.gamecenter.sdk.suspend.local.QLocalService");
                serviceIntent.setComponent(new ComponentName(packageName,
                        "com.qihoo.gamecenter.sdk.suspend.local.QLocalService"));
                serviceIntent.putExtra("fQid", "");
                serviceIntent.putExtra("fQt", "");
                serviceIntent.putExtra("loginPkgname", context.getPackageName());
                context.startService(serviceIntent);
        } catch(Throwable ex) {
            LogUtil2.error("Utils", "startFloatWndService Error!", ex);
        }
    }

    /**
     * Returns null if the Wi-Fi service, its connection info or the lookup fails, which lets
     * getDeviceId fall through to its default.
     */
    private static String getMacAddress(Context context) {
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (null != wifiInfo) {
                return wifiInfo.getMacAddress();
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * Key/value pair used both to build query strings and to compute signatures. Only value is
     * public; key is package-private.
     */
    public static final class ParamPair {

        String key;
        public String value;

        public ParamPair(String key, String value) {
            this.key = key;
            this.value = value;
        }

        /**
         * Signing form: key and value concatenated with no separator, or just the key when the
         * value is empty. signParams depends on this format, and the server-side signature has to
         * be computed the same way.
         */
        @Override
        public final String toString() {
            return TextUtils.isEmpty(value) ?
                    key : (key + value);
        }
    }

}
