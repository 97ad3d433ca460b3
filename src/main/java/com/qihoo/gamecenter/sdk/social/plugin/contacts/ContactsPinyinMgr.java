package com.qihoo.gamecenter.sdk.social.plugin.contacts;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.social.plugin.cache2.NameAndPinyinDbHelper;
import com.qihoo.gamecenter.sdk.social.plugin.util.ChineseToPinYin;
import com.qihoo.gamecenter.sdk.social.plugin.util.SocialLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public final class ContactsPinyinMgr {

    public AsyncTask task;

    static List convertContacts(Context paramContext, List paramList) {
        List res = new ArrayList();
        Iterator localIterator = paramList.iterator();
        while (localIterator.hasNext()) {
            JSONObject localObject = (JSONObject) localIterator.next();
            String str2 = null;
            try {
                str2 = ((JSONObject) localObject).getString("nick");
            } catch (Exception localException) {
                SocialLog.error("Plugin.ContactsPinyinMgr", "", localException);
            }
            if (!TextUtils.isEmpty(str2)) {
                String[] arrayOfString = buildSearchStrings(paramContext, str2);
                if ((arrayOfString == null) || (arrayOfString.length < 2)) {
                    continue;
                }
                NameAndPinyinDbHelper.NameEntry localNameEntry = new NameAndPinyinDbHelper.NameEntry();
                localNameEntry.name = str2;
                localNameEntry.pinyinSearch = arrayOfString[0];
                localNameEntry.pinyin = arrayOfString[1];
                res.add(localNameEntry);
            }
        }
        return res;
    }

    // [0]: pinyin initials, a space and the name; [1]: full pinyin syllables, space separated and padded
    private static String[] buildSearchStrings(Context paramContext, String paramString) {
        LogUtil2.debug("SocialModule.", "Plugin.ContactsPinyinMgr", "getSearchString Entry! name: " + paramString);
        String[] ret = null;
        if (!TextUtils.isEmpty(paramString)) {
            StringBuilder vPrefixSB = new StringBuilder();
            StringBuilder vLongSB = new StringBuilder();
            StringBuilder vShortSB = new StringBuilder();
            int i = 0;
            while (i < paramString.length()) {
                String tPinyin = ChineseToPinYin.toPinyin(paramContext, String.valueOf(paramString.charAt(i)));
                if (!TextUtils.isEmpty(tPinyin)) {
                    vLongSB.append(tPinyin).append(" ");
                    vShortSB.append(tPinyin.charAt(0));
                }
                i++;
            }
            ret = new String[2];
            String str1 = vPrefixSB.append(vShortSB).append(" ").append(paramString).toString();
            String str2 = " " + vLongSB.toString() + " ";
            LogUtil2.debug("SocialModule.", "Plugin.ContactsPinyinMgr", "convert: " + paramString + " --> " + str1 + " : " + str2);
            ret[0] = str1;
            ret[1] = str2;
        }
        return ret;
    }

    /** Converts the names that the pinyin table lacks; with none new, drops the table's unused names. */
    public static final class PinyinConvertTask extends AsyncTask {
        final ContactsPinyinMgr owner;
        final Context context;
        final List names;

        public PinyinConvertTask(ContactsPinyinMgr owner, Context context, List names) {
            this.owner = owner;
            this.context = context;
            this.names = names;
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            long start = System.currentTimeMillis();
            Set unknownNames = NameAndPinyinDbHelper.getInstance(this.context).getUnknownNames(this.names);
            if ((unknownNames != null) && (unknownNames.size() > 0)) {
                List res = ContactsPinyinMgr.convertContacts(this.context, this.names);
                if ((res != null) && (res.size() > 0) && !isCancelled()) {
                    NameAndPinyinDbHelper.getInstance(this.context).insertNames(res);
                    LogUtil2.debug("SocialModule.", "Plugin.ContactsPinyinMgr", "input cnt: " + this.names.size() + " output cnt: " + res.size());
                } else {
                    LogUtil2.debug("SocialModule.", "Plugin.ContactsPinyinMgr", "input cnt: " + this.names.size() + " no output!!");
                }
                long cost = System.currentTimeMillis() - start;
                LogUtil2.debug("SocialModule.", "Plugin.ContactsPinyinMgr", "convert name to pinyin cost :" + cost);
            } else {
                LogUtil2.debug("SocialModule.", "Plugin.ContactsPinyinMgr", "no unknown names!");
                NameAndPinyinDbHelper.getInstance(this.context).deleteUnusedData();
            }
            return null;
        }

        @Override
        protected final void onPostExecute(Object ob) {
        }
    }
}
