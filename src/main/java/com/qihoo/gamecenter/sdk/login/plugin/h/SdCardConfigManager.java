/*
 * Stores and checks an MD5 of a login account. The hash is kept in a small JSON file
 * ".gamesdk/config" on external storage under key "p", with plugin preferences as the fallback
 * store. saveQtAccount hashes the account, updates a static copy and writes the file, using
 * preferences only when that write did not complete. isQtAccountMatch hashes its argument and
 * compares it, ignoring case, with readQtAccount, which tries the static copy, then the file, then
 * preferences. All three methods share the static copy, so a save in this process is seen by later
 * checks without a disk read.
 */
package com.qihoo.gamecenter.sdk.login.plugin.h;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.common.util.Md5Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.nio.CharBuffer;

import org.json.JSONObject;

public final class SdCardConfigManager {

    /**
     * Process-wide copy of the hashed account; while it is null or empty, readQtAccount goes back
     * to storage.
     */
    private static String cachedAccount = null;

    private static String readQtAccount(Context context) {
        String account = null;
        LogUtil2.debug("LoginModule.", "SDCardCfgMgr", "get QT account entry");
        if(!TextUtils.isEmpty(cachedAccount)) {
            account = cachedAccount;
            LogUtil2.debug("LoginModule.", "SDCardCfgMgr", "get qt account from cache: " + cachedAccount);
        } else {
            FileReader fr = null;
            try {
                // "mounted" is Environment.MEDIA_MOUNTED; when storage isn't mounted, the file is
                // skipped and preferences are read instead.
                if(Environment.getExternalStorageState().equals("mounted")) {
                    String cfgpath = Environment.getExternalStorageDirectory() + "/.gamesdk/config";
                    File f = new File(cfgpath);
                    if(f.exists()) {
                        long flen = f.length();
                        LogUtil2.debug("LoginModule.", "SDCardCfgMgr", "file len: " + Long.toString(flen));
                        // Files over 50 bytes are rejected without parsing. A 32-character hex
                        // hash written as {"p":"..."} is 40 bytes, within the limit.
                        if(flen <= 50) {
                            fr = new FileReader(f);
                            // The capacity equals the byte length, which matches the character
                            // count for ASCII content such as a hex hash.
                            CharBuffer cb = CharBuffer.allocate((int) f.length());
                            fr.read(cb);
                            String cfg = new String(cb.array());
                            JSONObject jsonObj = new JSONObject(cfg);
                            // A missing "p" key yields "", which sends the lookup on to
                            // preferences below.
                            account = jsonObj.optString("p", "");
                            LogUtil2.debug("LoginModule.", "SDCardCfgMgr", "read qt account: " + account);
                        } else {
                            account = null;
                            LogUtil2.debug("LoginModule.", "SDCardCfgMgr", "file too long!");
                        }
                    } else {
                        LogUtil2.debug("LoginModule.", "SDCardCfgMgr", "qt account not exist in sdcard");
                    }
                }
            } catch(Exception e) {
                // A read or JSON error leaves account unset, so the preference fallback below
                // still runs.
                ErrorReporter.errorWithThrowable("SDCardCfgMgr", "", e);
            } finally {
                if (fr != null) {
                    try {
                        fr.close();
                    } catch(Exception e) {
                    }
                }
            }

            if(TextUtils.isEmpty(account)) {
                account = PluginPrefs.readString(context, "qt_login_account");
                LogUtil2.debug("LoginModule.", "SDCardCfgMgr", "get from sdcard read preference: " + account);
            }

            // Whatever was found is cached, even an empty value, but the emptiness check at the
            // top treats empty as uncached, so the next call reads storage again.
            cachedAccount = account;
        }

        return account;
    }

    public static void saveQtAccount(Context context, String account) {
        LogUtil2.debug("LoginModule.", "SDCardCfgMgr", "saveQTLoginAccount Entry account : " + account);
        if(!TextUtils.isEmpty(account)) {
            // Only non-empty accounts are hashed; null or empty is stored as given.
            account = Md5Util.md5(account);
            LogUtil2.debug("LoginModule.", "SDCardCfgMgr", "encode: " + account);
        }
        // The cache is set before any write, so this process sees the new value even if both
        // stores fail.
        cachedAccount = account;
        boolean exportOk = false;
        try {
            if(Environment.getExternalStorageState().equals("mounted")) {
                String path = Environment.getExternalStorageDirectory() + "/.gamesdk";
                File f = new File(path);
                if(!f.exists() || f.isFile()) {
                    f.mkdirs();
                }
                String cfgpath = path + "/config";
                f = new File(cfgpath);
                // The old file is deleted and recreated so that the write starts from an empty
                // file.
                if(f.exists()) {
                    f.delete();
                }
                f.createNewFile();
                if(f.exists()) {
                    JSONObject jsonObj = new JSONObject();
                    // With a null account, put removes the key, so the file holds "{}" and a later
                    // read yields an empty account.
                    jsonObj.put("p", account);
                    String cfg = jsonObj.toString();
                    FileOutputStream fos = new FileOutputStream(f, false);
                    byte[] data = cfg.getBytes();
                    fos.write(data);
                    fos.close();
                    exportOk = true;
                    LogUtil2.debug("LoginModule.", "SDCardCfgMgr","save qt account in sdcard ok!");
                }
            }
        } catch(Exception e) {
            ErrorReporter.errorWithThrowable("SDCardCfgMgr", "", e);
        }
        // Preferences are written only when the file write failed, so they can hold an older value
        // than the file; reads check the file first.
        if(!exportOk) {
            LogUtil2.debug("LoginModule.", "SDCardCfgMgr", "save qt account in sdcard failed, save at preference!");
            PluginPrefs.saveString(context, "qt_login_account", account);
        }
    }

    public static boolean isQtAccountMatch(Context context, String account) {
        boolean ret = false;
        // Null or empty input never matches; otherwise two MD5 hex strings are compared.
        if(!TextUtils.isEmpty(account)) {
            account = Md5Util.md5(account);
            String qact = readQtAccount(context);
            if(!TextUtils.isEmpty(qact)) {
                ret = account.equalsIgnoreCase(qact);
            }
        }
        return ret;
    }
}
