/*
 * Builds an in-memory index from the MD5 of each contact's 11-digit mobile number to a JSON object
 * holding the nick, number and hash, then copies it into ContactsDatabase. startGenCache scans the
 * contacts on a background thread and then calls pushCacheToDb. That method waits on a second
 * thread until the scan's volatile flag clears, then calls saveMapToDb. Two flags let generation
 * and push each run once. clearStaleDbCache resets them after its daily clear. The preference
 * "plugin_contact_quert_position" links the steps: saving sets it to -1 so later scans are
 * skipped, and the daily clear sets it to 0.
 */
package com.qihoo.gamecenter.sdk.social.plugin.cache2;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.common.util.Md5Util;
import com.qihoo.gamecenter.sdk.social.plugin.util.CommonUtils;
import com.qihoo.gamecenter.sdk.social.plugin.util.SdkPrefs;
import com.qihoo.gamecenter.sdk.social.plugin.util.SocialLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import org.json.JSONObject;

public final class PhoneMd5MemCache {

    private static PhoneMd5MemCache instance = new PhoneMd5MemCache();
    /**
     * Keyed by the MD5 string, holding the JSONObject built in startGenCache. It is concurrent
     * because the scan thread writes to it while other threads read it.
     */
    private Map phoneCache = new ConcurrentHashMap();
    /**
     * Set once per cycle under genLock. clearStaleDbCache resets it and pushRequested, but only
     * when no scan or push is running.
     */
    private boolean genStarted = false;
    private boolean pushRequested = false;
    private volatile boolean generating = false;
    private boolean pushRunning = false;
    private final Object genLock = new Object();
    private final Object dbLock = new Object();

    private PhoneMd5MemCache() {
    }

    public static PhoneMd5MemCache getInstance() {
        return instance;
    }

    /**
     * Returns the stored phone number for a hash, or "" when it is unknown. A null key makes
     * ConcurrentHashMap.get throw, which is caught and also gives "".
     */
    public final String getPhoneFromMd5(String md5) {
        LogUtil2.debug("SocialModule.", "Plugin.PhoneMd5MemCache", "getPhoneFromMd5 Entry!");
        try {
            JSONObject info = (JSONObject) this.phoneCache.get(md5);
            if (info != null) {
                return info.optString("phone", "");
            }
        } catch (Exception e) {
        }
        return "";
    }

    public final void startGenCache(final Context context) {
        LogUtil2.debug("SocialModule.", "Plugin.PhoneMd5MemCache", "startGenCache Entry!");
        synchronized (genLock) {
            if (this.genStarted) {
                LogUtil2.debug("SocialModule.", "Plugin.PhoneMd5MemCache", "detect startGenCache has been started, return!");
                return;
            }
            this.genStarted = true;
        }
        int pos = SdkPrefs.getDefaultInt(context, "plugin_contact_quert_position");
        LogUtil2.debug("SocialModule.", "Plugin.PhoneMd5MemCache", "get query position from PreferenceUtils " + pos);
        // -1 is written by saveMapToDb after a successful save. Until clearStaleDbCache writes 0
        // again, the scan is skipped while genStarted stays set.
        if (pos != -1) {
            new Thread(new Runnable() {
                @Override
                public final void run() {
                    LogUtil2.debug("SocialModule.", "Plugin.PhoneMd5MemCache", "startGenCache start!");
                    long now = System.currentTimeMillis();
                    PhoneMd5MemCache.this.generating = true;
                    // Requires the normalized number to end in 1, a digit from 3 to 8, then nine
                    // digits. Any prefix is allowed by ".*".
                    Pattern pat = Pattern.compile(".*1[3-8][0-9]{9}$");
                    Cursor cursor = null;
                    try {
                        ContentResolver cr = context.getContentResolver();
                        if (cr == null) {
                            return;
                        }
                        cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{"data1", "display_name"}, null, null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            do {
                                String num = cursor.getString(0);
                                String nick = cursor.getString(1);
                                num = CommonUtils.normalizePhone(num);
                                JSONObject map = new JSONObject();
                                if (pat.matcher(num).matches()) {
                                    // Only the last 11 digits are hashed and stored. For example,
                                    // a 13-digit value starting with 86 keeps its final 11
                                    // characters.
                                    if (num.length() > 11) {
                                        num = num.substring(num.length() - 11, num.length());
                                    }
                                    String md5 = Md5Util.md5(num);
                                    map.put("nick", nick);
                                    map.put("phone", num);
                                    map.put("md5", md5);
                                    PhoneMd5MemCache.this.phoneCache.put(md5, map);
                                }
                            } while (cursor.moveToNext());
                        }
                    } catch (Exception e) {
                        SocialLog.error("Plugin.PhoneMd5MemCache", "", e);
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    // Cleared even after an exception, which lets a waiting push thread continue.
                    PhoneMd5MemCache.this.generating = false;
                    LogUtil2.debug("SocialModule.", "Plugin.PhoneMd5MemCache", "startGenCache finish! cost = " + (System.currentTimeMillis() - now));
                    // Called from the scan thread, so the push starts as soon as the scan
                    // finishes.
                    PhoneMd5MemCache.this.pushCacheToDb(context);
                }
            }).start();
        }
    }

    public final void pushCacheToDb(final Context context) {
        LogUtil2.debug("SocialModule.", "Plugin.PhoneMd5MemCache", "startPushCacheToDB Entry!");
        synchronized (genLock) {
            if (this.pushRequested) {
                LogUtil2.debug("SocialModule.", "Plugin.PhoneMd5MemCache", "detect startPushCacheToDB has been started, return!");
                return;
            }
            this.pushRequested = true;
        }
        // pushRequested is already set at this point. If the map is empty, the request is used up
        // without saving, and later calls return early until the flags are reset.
        if (this.phoneCache.isEmpty()) {
            LogUtil2.debug("SocialModule.", "Plugin.PhoneMd5MemCache", "cache is empty return!");
        } else {
            new Thread(new Runnable() {
                @Override
                public final void run() {
                    PhoneMd5MemCache.this.pushRunning = true;
                    // Polls every 100 ms while a scan is filling the map, so that the whole map is
                    // saved rather than part of it.
                    while (PhoneMd5MemCache.this.generating) {
                        try {
                            Thread.sleep(100);
                        } catch (Exception e) {
                        }
                        LogUtil2.debug("SocialModule.", "Plugin.PhoneMd5MemCache", "gen is running wait!");
                    }
                    try {
                        PhoneMd5MemCache.this.saveMapToDb(context, PhoneMd5MemCache.this.phoneCache);
                    } finally {
                        PhoneMd5MemCache.this.pushRunning = false;
                    }
                }
            }).start();
        }
    }

    public final void saveMapToDb(Context context, Map map) {
        LogUtil2.debug("SocialModule.", "Plugin.PhoneMd5MemCache", "setDbCacheData Entry!");
        synchronized (dbLock) {
            LogUtil2.debug("SocialModule.", "Plugin.PhoneMd5MemCache", "setDbCacheData START!");
            // The size check uses the argument, while the rows written are taken from this
            // instance's phoneCache. The existing contact map is cleared before the new rows are
            // added.
            if (map.size() > 0) {
                ContactsDatabase db = ContactsDatabase.getInstance(context);
                db.clearContactMap();
                db.addMd5ContactsFromMap(this.phoneCache);
                SdkPrefs.putDefaultLong(context, "plugin_contact_map_clear_time", System.currentTimeMillis());
                SdkPrefs.putDefaultInt(context, "plugin_contact_quert_position", -1);
            }
            LogUtil2.debug("SocialModule.", "Plugin.PhoneMd5MemCache", "setDbCacheData FINISH!");
        }
    }

    public final void clearStaleDbCache(Context context) {
        LogUtil2.debug("SocialModule.", "Plugin.PhoneMd5MemCache", "checkClearDbCacheData Entry!");
        synchronized (dbLock) {
            LogUtil2.debug("SocialModule.", "Plugin.PhoneMd5MemCache", "checkClearDbCacheData START!");
            long lastClearTime = SdkPrefs.getDefaultLong(context, "plugin_contact_map_clear_time");
            long now = System.currentTimeMillis();
            // the contact map is rebuilt at most once a day
            if (lastClearTime == 0 || lastClearTime + 86400000 < now) {
                ContactsDatabase.getInstance(context).clearContactMap();
                SdkPrefs.putDefaultLong(context, "plugin_contact_map_clear_time", now);
                // Resetting the position to 0 lets the next startGenCache scan again.
                SdkPrefs.putDefaultInt(context, "plugin_contact_quert_position", 0);
                LogUtil2.debug("SocialModule.", "Plugin.PhoneMd5MemCache", "resetMemCacheStat Entry!");
                // The flags are left set while a scan or push is still running. This stops a
                // second scan or push from starting alongside the current one.
                if (!(instance.generating || instance.pushRunning)) {
                    instance.genStarted = false;
                    instance.pushRequested = false;
                }
            }
            LogUtil2.debug("SocialModule.", "Plugin.PhoneMd5MemCache", "checkClearDbCacheData FINISH!");
        }
    }
}
