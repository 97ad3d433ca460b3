/*
 * Builds and pages the invite list. For a first page, a Worker reads the phone book, merges it
 * with the friend lists in its result, rewrites ContactsDatabase, converts names to pinyin and
 * replies with the page. Later pages and searches read the stored list through queryPage. execute
 * keeps one current Worker and sets the old one's shouldFetch to false, so a superseded
 * finishFetch neither rewrites the store nor calls back. pendingCount lets finishFetch continue
 * only after both the contacts half and the thread half have reported, and the reply is posted to
 * the main thread.
 */
package com.qihoo.gamecenter.sdk.social.plugin.friend;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.ActionDispatcher;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.common.util.Md5Util;
import com.qihoo.gamecenter.sdk.social.plugin.PaymentStrings;
import com.qihoo.gamecenter.sdk.social.plugin.cache2.ContactsDatabase;
import com.qihoo.gamecenter.sdk.social.plugin.contacts.ContactsPinyinMgr;
import com.qihoo.gamecenter.sdk.social.plugin.util.AppKeyUtil;
import com.qihoo.gamecenter.sdk.social.plugin.util.CommonUtils;
import com.qihoo.gamecenter.sdk.social.plugin.util.SdkPrefs;
import com.qihoo.gamecenter.sdk.social.plugin.util.SocialLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 可邀请好友列表: 平台好友与通讯录联系人(用户同意后)合并排序存入本地库, 分页并可按名字或拼音搜索
 * extras: start, count, key(搜索词)
 */
public final class InviteAvailableListTask implements ActionDispatcher.Executable {

    private static InviteAvailableListTask instance = new InviteAvailableListTask();
    /**
     * Newest Worker; execute replaces it inside its synchronized block after marking the previous
     * one stale.
     */
    private Worker current;

    public static InviteAvailableListTask getInstance() {
        return instance;
    }

    @Override
    public final void execute(Context context, Intent intent, IDispatcherCallback callback) {
        LogUtil2.debug("SocialModule.", "Plugin.getInviteAvailableList", "execute Entry!");
        String appKey = AppKeyUtil.getAppKey(context, intent);
        String start = intent.getStringExtra("start");
        // A missing or empty start counts as the first page, as does "0"; "00" does not.
        boolean firstPage = TextUtils.isEmpty(start) || "0".equals(start);
        // Only a later page or a search can skip the rebuild, and only when contacts are already
        // stored for this app key. For example, start "20" with stored contacts is answered at
        // once, while start "0" with no key always rebuilds.
        if (!firstPage || !TextUtils.isEmpty(intent.getStringExtra("key"))) {
            if (ContactsDatabase.getInstance(context).hasContacts(appKey)) {
                // later pages and searches read the list built for the first page
                callback.onFinished(queryPage(context, intent, appKey));
                return;
            }
        }
        synchronized (this) {
            if (current != null) {
                current.shouldFetch = false;
            }
            current = new Worker(context, intent, callback);
        }
        // begin runs outside the lock and may show the consent dialog instead of reading at once.
        current.begin();
    }

    /**
     * Reads one page using the intent's start, count and key and wraps it as {errno:0,
     * errmsg:"ok", data:[...]}. A failure while building the JSON gives a 400 error reply.
     */
    static String queryPage(Context context, Intent intent, String appKey) {
        String key = intent.getStringExtra("key");
        // An empty key means no filter (null). Otherwise each % is written as /% and the key is
        // wrapped for a contains match, so "a%b" becomes "%a/%b%".
        String strKey = TextUtils.isEmpty(key) ? null : "%" + key.replace("%", "/%") + "%";
        JSONArray page = ContactsDatabase.getInstance(context).queryContacts(
                intent.getStringExtra("start"), intent.getStringExtra("count"), appKey, strKey);
        try {
            JSONObject res = new JSONObject();
            res.put("errno", 0);
            res.put("errmsg", "ok");
            res.put("data", page);
            return res.toString();
        } catch (Exception e) {
            return CommonUtils.buildErrorJson(400, "query contacts failed");
        }
    }

    static final class Worker {
        Context context;
        Intent intent;
        IDispatcherCallback callback;
        /** md5 of the number -> {nick, md5, phone} of each mobile contact */
        Map resultMap;
        /** the contacts part and the server part still to come */
        AtomicInteger pendingCount = new AtomicInteger(2);
        /**
         * Created with the Worker but started only by startFetch, after the contacts half is
         * counted.
         */
        Thread worker;
        /**
         * Volatile because execute may clear it while another thread runs finishFetch.
         */
        volatile boolean shouldFetch = true;
        /**
         * Its data object supplies friends, weibofriends and invitedfriends to mergeFriends, so it
         * must be set before the final finishFetch call.
         */
        JSONObject result;

        Worker(Context context, Intent intent, IDispatcherCallback callback) {
            this.context = context;
            this.intent = intent;
            this.callback = callback;
            this.worker = new ContactsFetchThread(this);
        }

        // the phone book is read only with the user's consent, asked once
        final void begin() {
            // Consent is remembered as the preference string "true"; any other value, or none,
            // leads to the dialog.
            if ("true".equals(SdkPrefs.getString2(context, "usr_agree_access_contacts"))) {
                startFetch();
                return;
            }
            Intent ask = new Intent();
            ask.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ask.putExtra("function_code", 531);
            ask.putExtra("dlg_title", PaymentStrings.getString(PaymentStrings.StringKey.access_contacts_dlg_title));
            ask.putExtra("dlg_text", PaymentStrings.getString(PaymentStrings.StringKey.access_contacts_dlg_content));
            ask.putExtra("dlg_okbtn_txt", "允许");
            ask.putExtra("screen_orientation", intent.getBooleanExtra("screen_orientation", true));
            CommonUtils.invokeSdkActivity2(context, ask, new ContactsAuthCallback(this));
        }

        /**
         * Reads the phone book, stores the md5 entries, counts the contacts half done and only
         * then starts the thread, so the count is already 1 when the thread exists.
         */
        final void startFetch() {
            resultMap = readContacts(context);
            ContactsDatabase.getInstance(context).addMd5ContactsFromMap(resultMap);
            pendingCount.decrementAndGet();
            worker.start();
        }

        final void finishFetch() {
            // Continues only on the call that brings the count to 0 (2, then 1 in startFetch, then
            // 0 here), and only if this Worker is still current.
            if (pendingCount.decrementAndGet() > 0 || !shouldFetch) {
                return;
            }
            String appKey = AppKeyUtil.getAppKey(context, intent);
            List list = mergeFriends(result.optJSONObject("data"), resultMap);
            ContactsDatabase db = ContactsDatabase.getInstance(context);
            db.clearContacts();
            db.addContacts(list, appKey);
            ContactsPinyinMgr mgr = new ContactsPinyinMgr();
            mgr.task = new ContactsPinyinMgr.PinyinConvertTask(mgr, context, list);
            try {
                // searches by pinyin need the names converted first
                mgr.task.execute(new Object[0]).get();
            } catch (Exception e) {
                SocialLog.error("Plugin.getInviteAvailableList", "", e);
            }
            final String res = queryPage(context, intent, appKey);
            // The callback runs on the main thread, whatever thread performed the last countdown.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onFinished(res);
                }
            });
        }

        /**
         * Returns null when errno is missing or not 0. Otherwise it formats the three friend lists
         * in place and returns the same object.
         */
        static JSONObject parseFriends(JSONObject json) {
            if (json.optInt("errno", -1) != 0) {
                return null;
            }
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                CommonUtils.formatFriendListOf(data, "friends");
                CommonUtils.formatFriendListOf(data, "weibofriends");
                CommonUtils.formatFriendListOf(data, "invitedfriends");
            }
            return json;
        }

        // platform and Weibo friends first, then the contacts who are neither; invited ones marked
        private List mergeFriends(JSONObject data, Map contacts) {
            List list = new ArrayList();
            // Works on a copy so resultMap keeps every contact. For example, contacts keyed m1, m2
            // and m3 plus one friend with phone m2 yield that friend plus contact items for m1 and
            // m3.
            Map byPhone = new HashMap(contacts);
            String[] keys = {"friends", "weibofriends"};
            for (String key : keys) {
                JSONArray array = data.optJSONArray(key);
                for (int i = 0; array != null && i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    // The copy is keyed by number md5, so a friend displaces a contact only when
                    // its phone value equals that md5.
                    byPhone.remove(item.optString("phone", ""));
                    try {
                        item.put("otherfriend", "1");
                    } catch (Exception e) {
                    }
                    list.add(item);
                }
            }
            CommonUtils.formatFriendList(context, new JSONArray(list), 0L);
            JSONArray invited = data.optJSONArray("invitedfriends");
            for (Object value : byPhone.values()) {
                JSONObject contact = (JSONObject) value;
                JSONObject item = new JSONObject();
                try {
                    item.put("nick", contact.optString("nick", ""));
                    // The contact's md5, not the number, goes into phone, matching how friends and
                    // invited entries are compared.
                    item.put("phone", contact.optString("md5", ""));
                    item.put("otherfriend", "0");
                    // Sets is_invited to 1 when any invitedfriends entry has the same phone value;
                    // a contact with no match gets no is_invited key.
                    for (int i = 0; invited != null && i < invited.length(); i++) {
                        if (item.optString("phone").equals(invited.optJSONObject(i).optString("phone"))) {
                            item.put("is_invited", 1);
                        }
                    }
                } catch (Exception e) {
                }
                list.add(item);
            }
            Collections.sort(list, new FriendSortComparator(instance));
            return list;
        }
    }

    /**
     * Maps the md5 of each normalized mobile number to {nick, md5, phone}. A read failure is
     * logged and the entries collected so far are returned; the cursor is closed in either case.
     */
    static Map readContacts(Context context) {
        Map map = new HashMap();
        // Keeps numbers whose last 11 digits are 1, then 3 to 8, then nine digits: "13812345678"
        // passes and "12812345678" does not.
        Pattern pattern = Pattern.compile(".*1[3-8][0-9]{9}$");
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(Phone.CONTENT_URI, new String[] {Phone.NUMBER, Phone.DISPLAY_NAME}, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                String number = CommonUtils.normalizePhone(cursor.getString(0));
                if (pattern.matcher(number).matches()) {
                    JSONObject contact = new JSONObject();
                    String md5 = Md5Util.md5(number);
                    contact.put("nick", cursor.getString(1));
                    contact.put("md5", md5);
                    contact.put("phone", number);
                    // A number seen twice keeps one entry, named from the last row read.
                    map.put(md5, contact);
                }
            }
        } catch (Exception e) {
            SocialLog.error("Plugin.getInviteAvailableList", "read contacts", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return map;
    }
}
