/*
 * Static helpers for the social plug-in: network checks, random and device identifiers, launching
 * the container activity with a registered callback, DES-plus-Base64 text encryption, decoding
 * server responses with error reporting, and reshaping friend and user JSON. Phone numbers arrive
 * as MD5 hashes and are turned back into numbers through a contacts database, an in-memory cache,
 * or a scan of the system contacts, and the number then picks a display name. The scan position
 * saved under "plugin_contact_quert_position" is shared state: getPhoneFromMd5 advances it and
 * sets it to -1 once the scan reaches the end, and both MD5 lookups stop consulting further
 * sources when it is -1. getPhoneFromMd5, getPhoneFromMd5NoCache and lookupNameInDb are static
 * synchronized, so they share the class lock and never run at the same time.
 */
package com.qihoo.gamecenter.sdk.social.plugin.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.util.Base64Coder;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.common.util.Md5Util;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.login.plugin.h.LoginUtils;
import com.qihoo.gamecenter.sdk.login.plugin.h.ResponseData;
import com.qihoo.gamecenter.sdk.social.plugin.cache2.ContactsDatabase;
import com.qihoo.gamecenter.sdk.social.plugin.cache2.PhoneMd5MemCache;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.FriendListRefresher;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.FriendListState;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.FriendListWindow;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Final and used only through static members; extending LoginUtils also makes that class's static
 * helpers reachable through this name.
 */
public final class CommonUtils extends LoginUtils{

	private static boolean contactsLoaded = false;
	public static long queryTimestamp = 0;
	private final static String[] weakPasswords = new String[] {
			"asdasd","asdfgh","asdfghjkl","Iloveyou","qwerty","Password","Passwd",

            "Woaini","Wodemima","Woaiwojia","zxcvbn","tamade","nimade","123abc",
			"0123456","0123456789","100200","102030","121212","111222","115415",
            "123000","123123","123789","12301230","123321","123456","1234560",
            "123465","1234567","12345678","123456789","1234567890","123123123",
            "1314520","1314521","147258369","147852369","159357","168168","201314",
            "211314","321321","456456","4655321","521521","5201314","520520",
            "741852","741852963","7758258","7758521","654321","852963","987654",
            "963852741","000000","111111","11111111","112233","666666","888888",
            "abcdef","abcabc","abc123","a1b2c3","aaa111","123qwe","qweasd",
            "admin","password","p@ssword","passwd","iloveyou","1qaz2wsx",
            "qwertyuiop","qq123456","1q2w3e4r","123456abc","abc123456",
            "qazwsxedc","1q2w3e4r5t"
    };
    /**
     * Each entry is removed everywhere it occurs by normalizePhone, so the order of the entries
     * does not change the result.
     */
    public static final String[] phoneSeparators = {"-", " ", "~", "!", "@", "#", "$", "%", "^", "&", "*", "(", ")", "+", "="};

    /**
     * Uppercase digits, so random keys come out as uppercase hex.
     */
    private static final char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
    /**
     * Returns true as soon as any network reported by the system is connected or connecting; a
     * missing service, a null list or any exception (such as a missing permission) gives false.
     */
    public static boolean isNetworkConnectedOrConnecting(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if(cm == null) return false;
            NetworkInfo[] allNetInfo = cm.getAllNetworkInfo();
            if(allNetInfo == null) return false;
            for(NetworkInfo netInfo : allNetInfo) {
                if(netInfo.isConnectedOrConnecting()) {
                    return true;
                }
            }
        } catch(Throwable e) {}
        return false;
    }
    /**
     * Produces 32 uppercase hex characters from 16 random bytes; if the SHA1PRNG algorithm is
     * unavailable it falls back to the decimal millisecond clock, which is neither hex nor random.
     */
    private static String generateRandomHex2() {
        String key;
        try {
            SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
            byte[] randomBytes = new byte[16];
            random.nextBytes(randomBytes);
            StringBuilder hex = new StringBuilder(2 * randomBytes.length);
            for (int j = 0; j < randomBytes.length; j++) {
                // The byte is promoted to int before masking, so a negative byte still gives a
                // nibble in 0..15: byte -1 is 0xFFFFFFFF, masked to 0xF0, shifted to 15, giving
                // 'F'.
                hex.append(hexDigits[((0xF0 & randomBytes[j]) >>> 4)]);
                hex.append(hexDigits[(0xF & randomBytes[j])]);
            }
            key = hex.toString();
        } catch (NoSuchAlgorithmException exception) {
            key = Long.toString(System.currentTimeMillis());
        }
        return key;
    }
    public static String generateRandomHex() {
        // Keeps the first 8 characters, which is 4 random bytes in the normal case or the leading
        // digits of the clock in the fallback case.
        return generateRandomHex2().substring(0, 8);
    }
    public static String generateUuid() {
        return UUID.randomUUID().toString();
    }
    public static String getCurrentTimestamp() {
        // Milliseconds since the epoch as a decimal string, the same value as
        // System.currentTimeMillis().
        return Long.toString(new Date().getTime());
    }
    /**
     * A null WifiManager throws inside the try and ends up as null, so callers only ever see a MAC
     * string or null.
     */
    private static String getWifiMacAddress(Context context) {
        try {
            WifiInfo wifiInfo = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
            if (wifiInfo != null)
                return wifiInfo.getMacAddress();
            return null;
        } catch (Exception exception) {
        }
        return null;
    }
    /**
     * Falls back from the telephony device ID to the Wi-Fi MAC and finally to the literal
     * "default", so the result is never null or empty.
     */
    public static String getDeviceId2(Context context) {
        String deviceId = null;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)	;
            if (telephonyManager != null)
                deviceId = telephonyManager.getDeviceId();
        } catch (Exception exception) {
        }
        if (TextUtils.isEmpty(deviceId))
            deviceId = getWifiMacAddress(context);
        if (TextUtils.isEmpty(deviceId))
            deviceId = "default";
        return deviceId;
    }
    public static String getVersionName() {
        return "1.0.4";
    }
    public static String getSdkVersion() {
        return String.valueOf(244);
    }
    /**
     * The toast is shown only when offline; a failure to show it is logged and does not change the
     * returned state.
     */
    public static boolean checkNetworkConnected(Context context, String msg) {
        boolean conn = isNetworkConnectedOrConnecting(context);
        if(!conn) {
            try{
                ToastUtil.showToast(context, msg, Toast.LENGTH_SHORT);
            }catch(Exception e) {
                SocialLog.error("Utils", "", e);
            }
        }
        return conn;
    }

    /**
     * From API 9 the sensor variants are used so the device may also flip 180 degrees within the
     * chosen orientation; older platforms only have the fixed constants.
     */
    public static void setScreenOrientation(boolean land, Activity activity) {
        if(Build.VERSION.SDK_INT >= 9) {
            activity.setRequestedOrientation(land?ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }else {
            activity.setRequestedOrientation(land?ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
	/**
	 * Changes the caller's intent in place: the callback is registered first and its id goes into
	 * "callback_id", then the intent is retargeted at the container activity and started. Any
	 * exception, including a failed start, is logged and swallowed.
	 */
	public static void invokeSdkActivity2(Context ctx,
			Intent intent, IDispatcherCallback callback) {
		LogUtil2.debug("SocialModule.", "Utils", "invokeSdkActivityInterface Entry!");
		try {
			// The function code is read only for the log line; a missing extra reads as 0.
			int fcode = intent.getIntExtra("function_code", 0);
			LogUtil2.debug("SocialModule.", "Utils", "invokeSdkActivityInterface fcode = ", fcode);
			intent.putExtra("callback_id", CallbackRegistry.register(callback));
			intent.setClassName(ctx, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
			ctx.startActivity(intent);
		}catch(Exception e) {
			SocialLog.error("Utils", "", e);
		}
	}
    /**
     * Builds a fresh intent for a one-button dialog; the caller's intent only supplies the
     * orientation and transparent-background flags, each defaulting to true when absent. Unlike
     * invokeSdkActivity2 there is no try, so a failure to start the activity reaches the caller.
     */
    public static void startOkDialog(Context ctx, Intent intent, String title, String msg,
    		String okTitle, IDispatcherCallback callback) {
        Intent it = new Intent();
        it.setClassName(ctx.getPackageName(), "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
        it.putExtra("dlg_text", msg);
        it.putExtra("dlg_title", title);
        it.putExtra("dlg_okbtn_txt", okTitle);
        it.putExtra("dlg_type", "ok");
        // function code of the dialog screen
        it.putExtra("function_code", 531);
        it.putExtra("screen_orientation", intent.getBooleanExtra("screen_orientation", true));
        it.putExtra("login_bg_transparent", intent.getBooleanExtra("login_bg_transparent", true));
        it.putExtra("callback_id", CallbackRegistry.register(callback));
        ctx.startActivity(it);
    }

    /**
     * DES in CBC mode with PKCS5 padding, using the same bytes as key and IV, so a key whose
     * length DES or its 8-byte IV will not accept makes init throw. Output is padded up to the
     * next multiple of 8: 5 input bytes give 8, 8 give 16. Null or empty input, or any exception,
     * returns null.
     */
    public static byte[] desEncrypt(byte[] src, byte[] key)
    {
        byte[] result = null;
        try
        {
            if(null != src && src.length > 0)
            {
                IvParameterSpec iv = new IvParameterSpec(key);
        		SecretKeySpec skeySpec = new SecretKeySpec(key, "DES");
                Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        	    cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
        	    result = cipher.doFinal(src);
            }
        }
        catch (Exception ex)
        {
            SocialLog.error("Utils", "", ex);
        }
		return result;
	}
	/**
	 * The exact inverse of desEncrypt and needs the same key bytes; a wrong key usually shows up
	 * as a padding exception, which is logged and gives null.
	 */
	public static byte[] desDecrypt(byte[] src, byte[] key)
    {
		byte[] result = null;
        try
        {
            if(null != src && src.length > 0)
            {
                IvParameterSpec iv = new IvParameterSpec(key);
            	SecretKeySpec skeySpec = new SecretKeySpec(key, "DES");
                Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            	cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
        	    
            	result = cipher.doFinal(src);
            }
        }
        catch (Exception ex)
        {
            SocialLog.error("Utils", "", ex);
        }
		return result;
	}
    /**
     * Tries Base64, then DES, then UTF-8. Because desDecrypt returns null on failure, building the
     * String throws and sends control to the fallbacks: valid JSON text is re-serialized, anything
     * else comes back unchanged.
     */
    public static String decodeResponse(String res, String key) {
        String str;
        try{
            byte[] tmp = Base64Coder.decode(res, 0);
            str = new String(desDecrypt(tmp, key.getBytes()), "UTF-8");
        }catch(Exception e0) {
            try{
                JSONObject js = new JSONObject(res);
                // Re-serializing drops the original whitespace, so the text returned may differ in
                // layout from the input.
                str = js.toString();
            }catch(Exception e1) {
                str = res;
            }
        }
        return str;
    }
    /**
     * Text and key are turned into bytes with the platform default charset, unlike decodeResponse
     * which reads UTF-8; any exception gives an empty string.
     */
    public static String encryptToBase64(String text, String key) {
        String str;
        try {
            str = new String(Base64Coder.encode(desEncrypt(text.getBytes(), key.getBytes()), 0));
        } catch(Exception e) {
            SocialLog.error("Utils", "", e);
            str = "";
        }
        return str;
    }
    /**
     * Inverse of encryptToBase64; the decrypted bytes are read with the default charset, and any
     * failure, including a null from desDecrypt, gives an empty string.
     */
    public static String decryptFromBase64(String text, String key) {
        String str;
        try {
            str = new String(desDecrypt(Base64Coder.decode(text.getBytes(), 0), key.getBytes()));
        } catch(Exception e) {
            SocialLog.error("Utils", "", e);
            str = "";
        }
        return str;
    }
    /**
     * Returns null only if building the JSON throws; with org.json a null errmsg simply leaves the
     * "errmsg" key out.
     */
    public static String buildErrorJson(int errno, String errmsg) {
        String str = null;
        try {
            JSONObject js = new JSONObject();
            js.put("errno", errno);
            js.put("errmsg", errmsg);
            str = js.toString();
        } catch(Exception e) {
        }
        return str;
    }
    /**
     * Fills a ResponseData step by step: raw text, decoded text, parsed JSON and the "errno"
     * value, which is -1 when the key is missing. If decoding or parsing throws, the later fields
     * keep ResponseData's initial values. Any nonzero status is reported as an API error for
     * apiPath.
     */
    public static ResponseData checkRelationshipResult(String classname, Context ctx, String res, String k, String apiPath) {
        String TAG = "Utils_"+classname;
        LogUtil2.debug("SocialModule.", TAG, "checkRelationshipServerResult res = ", res);
        ResponseData rd = new ResponseData();
        rd.raw = res;
        try {
            res = decodeResponse(res, k);
            rd.text = res;
            LogUtil2.debug("SocialModule.", TAG, "decoded = ", res);
            JSONObject resObj = new JSONObject(res);
            rd.json = resObj;
            // A response without "errno" counts as -1, so it is reported below as an error.
            int errno = resObj.optInt("errno", -1);
            rd.status = errno;
        } catch(Exception e) {
            LogUtil2.debug("SocialModule.", TAG, "checkRelationshipServerResult Exception! ", e.getLocalizedMessage());
            SocialLog.error("Utils", "", e);
        }
        int errno = rd.status;
        if(errno != 0) {
            //上报接口错误率
            String errcode = String.valueOf(errno);
            String content = rd.getPayload();
            LogUtil2.debug("SocialModule.", "Plugin.SocialStatUtils", "sendApiErrorStat entry! errcode = ", errcode,
                    " url = ", apiPath, " content = ", content);
            // The report runs on its own new thread so the caller is not held up by it; each
            // failing response starts one thread.
            new Thread(new SocialStatUtils.ApiErrorStatTask(ctx, apiPath, errcode, content)).start();
        }
        
        return rd;
    }
    
    /**
     * A missing or non-array value gives null from optJSONArray, which renameFriendFields ignores.
     */
    public static void formatFriendListOf(JSONObject js, String key) {
        try {
            JSONArray array = js.optJSONArray(key);
            renameFriendFields(array);
        }catch(Exception e) {
        }
    }
	// full-screen plug-in screen without a title; the keyboard pans the content
	public static void setupWindow(Window window) {
		window.requestFeature(Window.FEATURE_NO_TITLE);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}
	/**
	 * Refreshes only when the friend list is active and also showing on this particular window.
	 */
	public static void updateFriendListOnWindow(Window window) {
        if(FriendListState.isActive()) {
            if(FriendListWindow.isShowing(window)) {
                FriendListRefresher.refresh();
            }
        }
    }
    /**
     * Elements that are not JSON objects come back as null from optJSONObject and are skipped by
     * renameUserFields.
     */
    public static void renameFriendFields(JSONArray array) {
        if(null != array) {
            int len = array.length();
            for(int i = 0; i < len; i++) {
                JSONObject f = array.optJSONObject(i);
                renameUserFields(f);
            }
        }
    }
    /**
     * Renames "face" to "avatar" and "id" to "qid"; values are read with optString, so a numeric
     * id 42 becomes the string "42". Any existing "avatar" or "qid" is overwritten, and a failed
     * put leaves the field removed.
     */
    public static void renameUserFields(JSONObject f) {
        if(null != f) {
            String face = null;
            if(f.has("face")) {
                face = f.optString("face", "");
                f.remove("face");
            }
            String id = null;
            if(f.has("id")) {
                id = f.optString("id", "");
                f.remove("id");
            }
            if(null != face) {
                try {
                    f.put("avatar", face);
                }catch(Exception e){}
            }
            if(null != id) {
                try {
                    f.put("qid", id);
                }catch(Exception e){}
            }
        }
    }
	/**
	 * For each object item it resolves the hashed phone, drops "360nick", "weibonick" and
	 * "friendtime", and writes a display name back. Bit 2 of field picks the lookup: field 3 gives
	 * 3 & 2 = 2, so only caches are used; field 1 gives 0, so the system contacts may be scanned.
	 * The resolved number is only used to find a name and is never written into the item.
	 */
	public static void formatFriendList(Context context, JSONArray array, long field) {
		if(null != array) {
			// One try covers the whole loop, so an exception on one item stops the rest, leaving
			// earlier items already changed.
			try {
				int len = array.length();
				for(int i = 0; i < len; i++) {
					JSONObject item = array.optJSONObject(i);
					if(null != item) {
						String nick = item.optString("nick", null);
						String phone = item.optString("phone", null);
						if(!TextUtils.isEmpty(phone)) {
                            if((field & 2L) != 0) {
                            	phone = getPhoneFromMd5OnlyCache(context, phone);							
							} else {
								phone = getPhoneFromMd5(context, phone);
							}
						}
						if(item.has("360nick")) {
							item.remove("360nick");
						}
						if(item.has("weibonick")) {
							item.remove("weibonick");
						}
						if(item.has("friendtime")) {
							item.remove("friendtime");
						}
						// Items may carry their user id as "id" or, after renameUserFields, as
						// "qid".
						String id = item.optString("id", null);
						if(TextUtils.isEmpty(id)) {
							id = item.optString("qid", null);
						}
						// When "nick" is empty but "name" is present, the display name is written
						// back under "name", so the field the name came from is the one replaced.
						String key = "nick";
						if(TextUtils.isEmpty(nick)) {
							nick = item.optString("name", null);
							if(null != nick) {
								if(item.has("name")) {
									key = "name";
								}
							}
						}
						// other is false, so an item with no contact name and no nick gets the
						// anonymous label with its id appended.
						String displayNick = resolveDisplayName(context, nick, id, phone, null, false);
						if(null != displayNick)
							item.put(key, displayNick);
					}
				}
			}catch(Exception e) {
			}
		}
	}
	/**
	 * A missing field gives a null array, which formatFriendList treats as nothing to do.
	 */
	public static void formatFriendListField(Context context, JSONObject res, String fieldName, long field) {
		try {
            JSONArray array = res.optJSONArray(fieldName);
            formatFriendList(context, array, field);
		}catch(Exception e) {
		}
	}
	
	/**
	 * Needs a "data" object; without it getJSONObject throws, the exception is swallowed and
	 * nothing changes. It writes two names: the other=false result to "no_self_display_nick" and
	 * the other=true result over "nick", so with no contact name and no nick, "nick" gets the
	 * fixed self label while the other field gets the anonymous label plus id.
	 */
	public static void formatUserInfo(Context context, JSONObject res) {
		try {
			JSONObject data = res.getJSONObject("data");
			if(null != data) {
                String nick = data.optString("nick", null);
                String phone = data.optString("phone", null);
                if(!TextUtils.isEmpty(phone)) {
                    // user info always resolves the phone from the cached contacts
                    if(2L != 0L) {
                        phone = getPhoneFromMd5OnlyCache(context, phone);
                    } else {
                        phone = getPhoneFromMd5(context, phone);
                    }
                }
                String dis_self_name = null;
                String dis_other_name = null;
                String id = data.optString("id", null);
                if(TextUtils.isEmpty(id)) {
                    id = data.optString("qid", null);
                }
                dis_self_name = resolveDisplayName(context, nick, id, phone, null, false);
                dis_other_name = resolveDisplayName(context, nick, id, phone, null, true);
                if(null != dis_self_name) {
                    data.put("no_self_display_nick", dis_self_name);
                }
                if(null != dis_other_name)
                    data.put("nick", dis_other_name);
			}
		}catch(Exception e) {
		}
	}
	
	/**
	 * With a phone, the name comes from nameCache or the system contacts; if that finds nothing,
	 * or with no phone, the nick is used; if the nick is empty too, other picks the fixed self
	 * label or the anonymous label with the id appended. Example: empty phone, empty nick, id
	 * "123", other false gives the anonymous label followed by "123". A non-String value in
	 * nameCache throws ClassCastException.
	 */
	public static String resolveDisplayName(Context context,
			String nick, String id, String phone, Map nameCache, boolean other){
	    String ret = null;
	    if(TextUtils.isEmpty(phone)) {
            if(TextUtils.isEmpty(nick)){
                if(other){
                    ret = "我";
                } else {
                    ret = "无名大侠";
                    if(!TextUtils.isEmpty(id)) {
                        ret += id;
                    }
                }
            } else {
                ret = nick;
            }
        } else {
            // An empty map counts as no cache, so the contacts are queried; a non-empty map is
            // used alone, and a miss there gets no contacts query.
            if(nameCache != null && nameCache.size() > 0) {
            	ret = (String)nameCache.get(phone);
            } else {
            	ret = getDisplayNameByPhone(context, phone);
            }
            if(TextUtils.isEmpty(ret)) {
                if(TextUtils.isEmpty(nick)){
                    if(other){
                        ret = "我";
                    } else {
                        ret = "无名大侠";
                        if(!TextUtils.isEmpty(id)) {
                            ret += id;
                        }
                    }
                } else {
                    ret = nick;
                }
            }
        }
	    return ret;
	}
	
	/**
	 * Never reads the system contacts: the contacts database is tried first, then the in-memory
	 * cache, but only while the saved scan position is not -1. After a database miss at -1 the
	 * empty database result is returned.
	 */
	public static String getPhoneFromMd5OnlyCache(Context context, String md5) {
		LogUtil2.debug("SocialModule.", "Utils", "getPhoneFromMd5OnlyCache Entry!");
		String phone = null;
		ContactsDatabase cdb = ContactsDatabase.getInstance(context);
		phone = cdb.getPhoneByMd5(md5);
		if(TextUtils.isEmpty(phone)) {
			int qp = SdkPrefs.getDefaultInt(context, "plugin_contact_quert_position");
			LogUtil2.debug("SocialModule.", "Utils", "get query position from PreferenceUtils " + qp);
			if(qp == -1) {
				return phone;
			}
			PhoneMd5MemCache cache = PhoneMd5MemCache.getInstance();
			phone = cache.getPhoneFromMd5(md5);
		}
		LogUtil2.debug("SocialModule.", "Utils", "getPhoneFromMd5OnlyCache " + md5 + " --> " + phone);
		return phone;
	}

	/**
	 * Resolves a hash by checking the contacts database, then scanning system phone rows from the
	 * saved position. Each visited number that matches the mobile pattern is hashed and collected
	 * until the hash matches or rows run out; the collected rows are bulk-added to the database
	 * and the position saved for the next call. Empty md5 returns "", a null resolver returns
	 * null, and any Throwable is swallowed, returning whatever phone holds.
	 */
	public synchronized static String getPhoneFromMd5(Context context, String md5) {
		String phone = "";
		if(TextUtils.isEmpty(md5)) {
			return phone;
		}
		Cursor cursor = null;
		try {			
			ContactsDatabase cdb = ContactsDatabase.getInstance(context);
			phone = cdb.getPhoneByMd5(md5);// first search db
			if(!TextUtils.isEmpty(phone)) {
				LogUtil2.debug("SocialModule.", "Utils", "getContactFromMD5 findcontact from db : " + phone);
				return phone;//query db first, if not found query system database(contacts)
			}
			int qp = SdkPrefs.getDefaultInt(context, "plugin_contact_quert_position");
			LogUtil2.debug("SocialModule.", "Utils", "get query position from PreferenceUtils " + qp);
			if(qp == -1) {
				return phone;
			}
			// Matches text ending in '1', a digit 3 to 8 and nine more digits. Example: "+86
			// 138-1234-5678" normalizes to "8613812345678", is cut to the last 11 characters
			// "13812345678", and matches.
			Pattern pattern = Pattern.compile(".*1[3-8][0-9]{9}$");
			ContentResolver resolver = context.getContentResolver();
			if (resolver == null) {
				return null;
			}
			String[] projection = new String[] {
					Phone.NUMBER,
					Phone.DISPLAY_NAME };
			cursor = resolver.query(Phone.CONTENT_URI,
					projection,
					null,
					null,
					null);// get cursor contain all contact need projection param
			List jlst = new ArrayList();
			// moveToFirst only checks the cursor is not empty; each pass jumps to qp and then
			// increments it, so with a saved position of 5 rows 5, 6, 7 and so on are read in turn
			// until moveToPosition fails past the end.
			if (cursor != null && cursor.moveToFirst()) {
				do{
					if(!cursor.moveToPosition(qp)) {
						break;
					}
					// Column 0 is Phone.NUMBER, following the projection order, so this holds the
					// number, not an id.
					String contactId = cursor.getString(0);
					String contactName = cursor.getString(1);
					String newPhoneNumber = normalizePhone(contactId);
					JSONObject contactJson = new JSONObject();
					qp ++;
					if (pattern.matcher(newPhoneNumber).matches()) {
						if (newPhoneNumber.length() > 11) {
							newPhoneNumber = newPhoneNumber.substring(
									newPhoneNumber.length() - 11,
									newPhoneNumber.length());
						}
						String md5Value = Md5Util.md5(newPhoneNumber);
						contactJson.put("nick", contactName);
						contactJson.put("phone", newPhoneNumber);
						contactJson.put("md5", md5Value);
						jlst.add(contactJson);
						// On a match the loop breaks with the cursor still on the matching row, so
						// the position saved below is that row and the next scan starts by reading
						// it again.
						if (md5Value.equals(md5)) {
							phone = newPhoneNumber;
							break;
						}
					}
				}while(true);
				if(jlst.size() > 0) {
					LogUtil2.debug("SocialModule.", "Utils", "begin addContactWithMD5 size = " + jlst.size() + "," + System.currentTimeMillis());
					cdb.addMd5ContactsFromList(jlst);
					LogUtil2.debug("SocialModule.", "Utils", "end addContactWithMD5  size = " + jlst.size() + "," + System.currentTimeMillis());
				}
				// A cursor on or past the last row means the whole list was visited, so -1 is
				// stored and later calls skip the scan; otherwise the current row index is stored.
				if(!cursor.isLast() && (!cursor.isAfterLast())) {
					LogUtil2.debug("SocialModule.", "Utils", "remeber query position " + cursor.getPosition());
					SdkPrefs.putDefaultInt(context, "plugin_contact_quert_position", cursor.getPosition());
				} else {
					LogUtil2.debug("SocialModule.", "Utils", "remeber query position -1");
					SdkPrefs.putDefaultInt(context, "plugin_contact_quert_position", -1);
				}
			}
		} catch (Throwable t) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return phone;
	}

	/**
	 * Scans all system phone rows from the start, ignoring and not updating the saved position.
	 * Only the matching contact is added to the database, then its number is returned. No match or
	 * any exception gives "", a null resolver gives null.
	 */
	public synchronized static String getPhoneFromMd5NoCache(Context context, String md5) {
		LogUtil2.debug("SocialModule.", "Utils", "getPhoneFromMd5NoCache Entry: " + md5);
		ContactsDatabase cdb = ContactsDatabase.getInstance(context);
		Pattern pattern = Pattern.compile(".*1[3-8][0-9]{9}$");
		ContentResolver resolver = context.getContentResolver();
		if (resolver == null) {
			return null;
		}
		Cursor cursor = null;
		try {
			String[] projection = new String[] {
					Phone.NUMBER,
					Phone.DISPLAY_NAME };
			cursor = resolver.query(Phone.CONTENT_URI,
					projection,
					null,
					null,
					null);
			List jlst = new ArrayList();
			if (cursor != null) {
				// scan the whole system contact list without the saved query position
				while (cursor.moveToNext()) {
					String contactId = cursor.getString(0);
					String contactName = cursor.getString(1);
					String newPhoneNumber = normalizePhone(contactId);
					JSONObject contactJson = new JSONObject();
					if (pattern.matcher(newPhoneNumber).matches()) {
						if (newPhoneNumber.length() > 11) {
							newPhoneNumber = newPhoneNumber.substring(
									newPhoneNumber.length() - 11,
									newPhoneNumber.length());
						}
						String md5Value = Md5Util.md5(newPhoneNumber);
						if (md5Value.equals(md5)) {
							contactJson.put("nick", contactName);
							contactJson.put("phone", newPhoneNumber);
							contactJson.put("md5", md5Value);
							jlst.add(contactJson);
							cdb.addMd5ContactsFromList(jlst);
							LogUtil2.debug("SocialModule.", "Utils", "getPhoneFromMd5NoCache fine: " + newPhoneNumber);
							return newPhoneNumber;
						}
					}
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		LogUtil2.debug("SocialModule.", "Utils", "getPhoneFromMd5NoCache failed!");
		return "";
	}
	
	/**
	 * Static synchronized, so it shares the class lock with the MD5 lookups and waits while a scan
	 * is running.
	 */
	private static synchronized String lookupNameInDb(Context ctx, String phone) {
		ContactsDatabase cdb = ContactsDatabase.getInstance(ctx);
		String name = cdb.getNickByPhone(phone);
		return name;
	}
	/**
	 * Empties the cached contacts, so later hash lookups must find numbers again from the other
	 * sources.
	 */
	public static void initContactStore(Context ctx) {
		ContactsDatabase cdb = ContactsDatabase.getInstance(ctx);
		cdb.clearContacts();
	}
	/**
	 * Strips every separator, then keeps at most the last 11 characters: "(010) 8888-1234" becomes
	 * "01088881234". Characters not in the list, such as letters or '.', are kept; a null input
	 * throws.
	 */
	public static String normalizePhone(String pn) {
		String num = pn;
		for (String separator : phoneSeparators) {
			num = num.replace(separator, "");
		}
		int len = num.length();
		if(len > 11) {
			// retrieve last 11 characters of pn
			int start = len - 11;
			num = num.substring(start);
		}
		return num;
	}
	/**
	 * Only numbers of 11 or more characters are looked up, otherwise null is returned. The query
	 * narrows rows with LIKE on the last four digits, then compares each stored number after
	 * normalizePhone, since stored numbers may contain separators: "13812345678" uses "%5678" and
	 * matches a stored "138 1234 5678". If no row matches, the contacts database nickname is
	 * tried. Query exceptions are not caught here.
	 */
	private static String getDisplayNameByPhone(Context ctx, String phone) {
		String nick = null;
		if (!TextUtils.isEmpty(phone) && phone.length() >= 11) {
			String tmp = phone.substring(phone.length() - 4);

	        ContentResolver cr = ctx.getContentResolver();
	        String DATA_NAME = Phone.DISPLAY_NAME;
	        String DATA_PHONE = Phone.NUMBER;
	        String[] projection = new String[]{
					DATA_NAME,
					DATA_PHONE
	        };
	        String selection = DATA_PHONE + " LIKE ?";
	        String[] args = new String[]{
	        		"%" + tmp
	        };
	        Cursor cursor = cr.query(Phone.CONTENT_URI,
	                projection,
	                selection,
	                args,
	                null);
	        if(null != cursor && cursor.moveToFirst()) {
	            int dpcol = cursor.getColumnIndex(DATA_PHONE);
	            int dncol = cursor.getColumnIndex(DATA_NAME);
	            do {
	                String strPhoneNumber = cursor.getString(dpcol);
	                if(phone.equals(normalizePhone(strPhoneNumber))) {
	                	nick = cursor.getString(dncol);
	                    break;
	                }
	            }while(cursor.moveToNext());
	        }
	        if(null != cursor) {
	        	if(!cursor.isClosed())
	        		cursor.close();
	        }
			if (nick == null) {
				nick = lookupNameInDb(ctx, phone);
			}
		}
		return nick;
	}

	/**
	 * Closes the cached database handle held by ContactsDatabase; refreshContactCache opens it
	 * again.
	 */
	public static void releaseContactCache(Context ctx) {
		ContactsDatabase cdb = ContactsDatabase.getInstance(ctx);
		cdb.closeCachedDatabase();
	}
	public static void refreshContactCache(Context ctx) {
		ContactsDatabase cdb = ContactsDatabase.getInstance(ctx);
		cdb.openCachedDatabase();
	}

	/**
	 * System.gc() is only a request; the runtime may ignore it.
	 */
	public static void runGc() {
		LogUtil2.debug("SocialModule.", "Utils", "GC next.");
		System.gc();
	}
	/**
	 * Hides the keyboard for whichever view has focus; no focus, no input service or no window
	 * token means nothing happens. HIDE_NOT_ALWAYS leaves a keyboard that was shown with
	 * SHOW_FORCED open.
	 */
	public static void hideSoftKeyboard(Activity activity) {
		InputMethodManager inputMgr = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		View vloseFocus = activity.getCurrentFocus();
		if(null != vloseFocus) {
			if(null != inputMgr) {
				IBinder win = vloseFocus.getWindowToken();
				if(null != win) {
					inputMgr.hideSoftInputFromWindow(win, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}
	}

    /**
     * Puts s under a hidden directory at the external storage root; s is appended as given and the
     * directory is not created here.
     */
    public static String getSdkFilePath(String s) {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/.360gamecentersdk/" + s;
    }
}
