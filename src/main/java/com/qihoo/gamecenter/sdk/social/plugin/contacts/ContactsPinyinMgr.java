/*
 * Turns contact nicknames into pinyin search data and stores it in the name-and-pinyin table.
 * PinyinConvertTask runs in the background and asks NameAndPinyinDbHelper which of the given
 * contacts are unknown. If any are, it feeds the contact list through convertContacts, which calls
 * buildSearchStrings for each nickname; that method calls ChineseToPinYin.toPinyin one character
 * at a time. The resulting NameEntry list is inserted into the table unless the task was
 * cancelled. When nothing is unknown, the table's unused rows are deleted instead.
 */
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

    /**
     * Expects a list of JSONObject contacts and returns one NameEntry for each contact with a
     * non-empty "nick", in input order; duplicate nicknames each yield their own entry. A contact
     * lacking "nick" makes getString throw; the exception is logged and nick stays null, so that
     * contact is skipped.
     */
    static List convertContacts(Context context, List contacts) {
        List entries = new ArrayList();
        Iterator contactIterator = contacts.iterator();
        while (contactIterator.hasNext()) {
            JSONObject contact = (JSONObject) contactIterator.next();
            String nick = null;
            try {
                nick = contact.getString("nick");
            } catch (Exception exception) {
                SocialLog.error("Plugin.ContactsPinyinMgr", "", exception);
            }
            if (!TextUtils.isEmpty(nick)) {
                String[] searchStrings = buildSearchStrings(context, nick);
                // Catches the null result that buildSearchStrings gives for an empty name; a
                // non-empty name always yields two strings.
                if ((searchStrings == null) || (searchStrings.length < 2)) {
                    continue;
                }
                NameAndPinyinDbHelper.NameEntry entry = new NameAndPinyinDbHelper.NameEntry();
                entry.name = nick;
                entry.pinyinSearch = searchStrings[0];
                entry.pinyin = searchStrings[1];
                entries.add(entry);
            }
        }
        return entries;
    }

    // [0]: pinyin initials, a space and the name; [1]: full pinyin syllables, space separated and padded
    private static String[] buildSearchStrings(Context context, String name) {
        LogUtil2.debug("SocialModule.", "Plugin.ContactsPinyinMgr", "getSearchString Entry! name: " + name);
        String[] searchStrings = null;
        if (!TextUtils.isEmpty(name)) {
            StringBuilder searchBuilder = new StringBuilder();
            StringBuilder fullPinyin = new StringBuilder();
            StringBuilder initials = new StringBuilder();
            int i = 0;
            // Each character is converted on its own. An ASCII letter comes back lowercased, and
            // another single-byte character such as a digit gives null and is dropped. Whitespace
            // gives "#", and a character the dictionary cannot map gives "?".
            while (i < name.length()) {
                String charPinyin = ChineseToPinYin.toPinyin(context, String.valueOf(name.charAt(i)));
                if (!TextUtils.isEmpty(charPinyin)) {
                    fullPinyin.append(charPinyin).append(" ");
                    initials.append(charPinyin.charAt(0));
                }
                i++;
            }
            searchStrings = new String[2];
            // Example: if the dictionary gives zhang and san for a two-character name, this is
            // "zs" followed by a space and the name. The full string below is then " zhang san  ",
            // with a space after each syllable plus the outer padding.
            String pinyinSearch = searchBuilder.append(initials).append(" ").append(name).toString();
            String pinyin = " " + fullPinyin.toString() + " ";
            LogUtil2.debug("SocialModule.", "Plugin.ContactsPinyinMgr", "convert: " + name + " --> " + pinyinSearch + " : " + pinyin);
            searchStrings[0] = pinyinSearch;
            searchStrings[1] = pinyin;
        }
        return searchStrings;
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

        /**
         * Runs off the main thread. The whole names list, not only the unknown set, is converted
         * and passed to insertNames. The isCancelled check keeps a cancelled task from writing.
         */
        @Override
        protected final Object doInBackground(Object[] params) {
            long start = System.currentTimeMillis();
            // This set chooses between the two branches; a null or empty set counts as nothing
            // new.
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
                // Cleanup happens only on a run that found no unknown names.
                NameAndPinyinDbHelper.getInstance(this.context).deleteUnusedData();
            }
            return null;
        }

        @Override
        protected final void onPostExecute(Object result) {
        }
    }
}
