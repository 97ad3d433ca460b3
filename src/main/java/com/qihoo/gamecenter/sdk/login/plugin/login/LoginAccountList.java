/*
 * Keeps the login page's account lists: names handed in by the caller, accounts stored in
 * preferences as two parallel "|"-joined name and password strings, and a merged list that feeds
 * lookups. The constructor copies the given names and calls refreshAccountLists, which loads at
 * most the 10 newest stored pairs and builds the merged list. Every list runs oldest first, newest
 * last. saveAccount moves an account to the tail of the stored, recent and merged lists, trims
 * them and writes the stored list back through persistAccounts.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.login.plugin.h.PluginPrefs;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Login page account manager class
 */
public final class LoginAccountList {
    public LinkedList accounts;                 //Account names passed to the constructor
    public LinkedList recentAccounts;           //Account names taken from the passed list or saved later
    public LinkedList localAccounts;            //Locally stored accounts
    public LinkedList mergedAccounts;           //Merged account list

    public Context context;

    public LoginAccountList(Context context, LinkedList accounts) {
        this.accounts = new LinkedList();
        this.recentAccounts = new LinkedList();
        this.localAccounts = new LinkedList();
        this.mergedAccounts = new LinkedList();
        this.context = context;

        if (accounts != null) {
            this.accounts.addAll(accounts);
        }
        // Passes the parameter, not the copy, so a null argument reaches refreshAccountLists as
        // null and takes its stored-accounts branch even when nothing is stored.
        refreshAccountLists(accounts);
    }

    /**
     * Logs the account list
     *
     * @param tag  log tag
     * @param list Log list
     */
    public static void logUserList(String tag, LinkedList list) {
        if (LogUtil2.debugFlag) {
            if (null != list) {
                LogUtil2.debug("LoginModule.", "USER_LIST", tag + " list size=" + list.size());
                if (list.size() > 0) {
                    String names = "";
                    String pwds = "";
                    Iterator it = list.iterator();
                    for (; it.hasNext(); ) {
                        AccountEntry entry = (AccountEntry) it.next();
                        // AccountEntry does not override equals, so this is an identity test: only
                        // the head gets a space and later entries a bar. Elements must be
                        // AccountEntry, so the String list recentAccounts cannot be logged here.
                        String separator = ((AccountEntry) list.getFirst()).equals(entry) ? " " : "|";
                        names += separator + entry.account;
                        pwds += separator + "***";
                    }
                    LogUtil2.debug("LoginModule.", "USER_LIST", tag + names);
                    LogUtil2.debug("LoginModule.", "USER_LIST", tag + pwds);
                }
            } else {
                LogUtil2.debug("LoginModule.", "USER_LIST", tag + " list==null");
            }
        }
    }

    /**
     * Refresh account list, keeping at most 10 local and 10 merged entries
     *
     * @param accounts Account names to merge with the locally stored ones
     */
    private void refreshAccountLists(LinkedList accounts) {
        int index;
        int len;
        int maxNum = 10;
        localAccounts.clear();
        String userNames = PluginPrefs.readMemoryUsername(context);
        String pwds = PluginPrefs.readMemoryPassword(context);
        if (!TextUtils.isEmpty(userNames)) {
            LogUtil2.debug("LoginModule.", "USER_LIST", "\u8bfb\u53d6\u672c\u5730\u7528\u6237(\u6700\u8fd1\u5728\u540e):" + userNames);
            LogUtil2.debug("LoginModule.", "USER_LIST", "\u8bfb\u53d6\u672c\u5730\u5bc6\u7801(\u6700\u8fd1\u5728\u540e):" + "***");
            // Names and passwords pair up by index, so neither may contain "|"; split takes a
            // regex, hence the escaped bar.
            String[] names = userNames.split("\\|");
            String[] tmpPwds = pwds.split("\\|");
            index = names.length;
            int pwdsLen = tmpPwds.length;
            // Only indices present in both arrays are used; surplus names or passwords are
            // dropped.
            len = Math.min(index, pwdsLen);
            // Keeps the newest 10: with 13 pairs, index starts at 3 and loads entries 3 to 12.
            index = len > 10 ? len - 10 : 0;

            while (index < len) {
                addAccountEntry(localAccounts, names[index], tmpPwds[index]);
                ++index;
            }
        }

        recentAccounts.clear();
        mergedAccounts.clear();
        int localLen;
        // Runs when something is stored or no names were passed; the else branch runs only when
        // storage is empty and a list was given.
        if (localAccounts.size() > 0 || accounts == null) {
            localLen = localAccounts.size();
            // maxNum becomes the room left for passed names: with 7 stored accounts, only 3 passed
            // names can join.
            maxNum -= localLen;
            if (accounts != null && accounts.size() > 0 && maxNum > 0) {
                LinkedList uniqueAccounts = new LinkedList();
                // In this branch localLen is 0 only when accounts is null, which the test above
                // already excludes, so this guard never skips the loop.
                if (localLen > 0) {
                    Iterator accountIterator = accounts.iterator();
                    while (accountIterator.hasNext()) {
                        String account = (String) accountIterator.next();
                        if (!containsAccount(localAccounts, account)) {
                            uniqueAccounts.add(account);
                        }
                    }
                }

                len = uniqueAccounts.size();
                if (len > 0) {
                    // Takes the newest maxNum names: 5 unique names with maxNum 3 start at i = 2.
                    int i = len > maxNum ? len - maxNum : 0;

                    for (; i < len; ++i) {
                        String account = (String) uniqueAccounts.get(i);
                        recentAccounts.add(account);
                        // Passed names get the placeholder password "auto", which getPassword then
                        // returns for them.
                        addAccountEntry(mergedAccounts, account, "auto");
                    }
                }
            }

            // Stored accounts go after passed ones, so the newest stored entry ends up last, where
            // getLastAccount looks.
            if (localLen > 0 && localLen <= 10) {
                mergedAccounts.addAll(localAccounts);
            }
        } else {
            localLen = accounts.size();
            if (localLen > 0) {
                index = accounts.size() - 10;
                if (index < 0) {
                    index = 0;
                }

                for (; index < localLen; ++index) {
                    String account = (String) accounts.get(index);
                    recentAccounts.add(account);
                    addAccountEntry(mergedAccounts, account, "auto");
                }
            }
        }

        logUserList("\u672c\u5730\u5217\u8868(\u6700\u8fd1\u5728\u540e)", localAccounts);
        logUserList("\u7ec4\u5408\u5217\u8868(\u6700\u8fd1\u5728\u540e)", mergedAccounts);
    }

    /**
     * Scans from the end and removes only the newest entry with that name; list.remove finds that
     * same object because entries compare by identity. Returns false when the name is absent.
     */
    public static boolean removeAccount(LinkedList list, String account) {
        int len = list.size();

        for (int i = len - 1; i >= 0; --i) {
            AccountEntry entry = (AccountEntry) list.get(i);

            if (entry.account.equals(account)) {
                return list.remove(entry);
            }
        }

        return false;
    }

    private static boolean addAccountEntry(LinkedList list, String account, String password) {
        return list.add(new AccountEntry(account, password));
    }

    private static boolean containsAccount(LinkedList list, String account) {
        int len = list.size();

        for (int i = len - 1; i >= 0; --i) {
            if (((AccountEntry) list.get(i)).account.equals(account)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Get last account
     *
     * @return Last account
     */
    public final AccountEntry getLastAccount() {
        // Entries are appended, so this is the newest: the last account saved, or the newest
        // stored one after a refresh. Null when empty.
        return mergedAccounts.size() > 0 ? (AccountEntry) mergedAccounts.getLast() : null;
    }

    /**
     * Gets the password of an account in the merged list, or null if it is not there
     */
    public final String getPassword(String account) {
        int len = mergedAccounts.size();

        for (int i = len - 1; i >= 0; --i) {
            AccountEntry entry = (AccountEntry) mergedAccounts.get(i);
            if (entry.account.equals(account)) {
                return entry.password;
            }
        }

        return null;
    }

    public final void saveAccount(String account, String password) {
        removeAccount(localAccounts, account);
        addAccountEntry(localAccounts, account, password);
        // Trims from the front, dropping the oldest. With 11 entries len is 1 and index 0 goes;
        // with 10 or fewer len is not positive and nothing is removed.
        int len = localAccounts.size() - 10;

        int i;
        for (i = len - 1; i >= 0; --i) {
            localAccounts.remove(i);
        }

        // Breaking right after the removal keeps the iterator from advancing over the changed
        // list. recentAccounts is never trimmed to 10.
        for (String row : (LinkedList<String>) recentAccounts) {
            if (row.equals(account)) {
                recentAccounts.remove(row);
                break;
            }
        }

        recentAccounts.add(account);
        removeAccount(mergedAccounts, account);
        addAccountEntry(mergedAccounts, account, password);
        len = mergedAccounts.size() - 10;

        for (i = len - 1; i >= 0; --i) {
            mergedAccounts.remove(i);
        }

        // Only localAccounts is written, with real passwords; "auto" placeholders in the merged
        // list are never stored.
        persistAccounts();
        logUserList("\u672c\u5730\u5217\u8868(\u6700\u8fd1\u5728\u540e)", localAccounts);
        logUserList("\u5408\u5e76\u5217\u8868(\u6700\u8fd1\u5728\u540e)", mergedAccounts);
    }

    /**
     * Unlike getPassword, this scans from the front and returns the oldest matching entry, or
     * null.
     */
    public final AccountEntry findAccount(String account) {
        int len = mergedAccounts.size();
        for (int i = 0; i < len; ++i) {
            AccountEntry entry = (AccountEntry) mergedAccounts.get(i);
            if (entry != null && entry.account.equals(account)) {
                return entry;
            }
        }
        return null;
    }

    /** Whether the account service holds the account. */
    public final boolean exist(String account) {
        // Checks only the constructor's copy of the passed names, so accounts added later through
        // saveAccount are not found.
        return accounts.contains(account);
    }

    public final boolean hasAccounts() {
        return mergedAccounts.size() > 0;
    }

    public final void persistAccounts() {
        StringBuilder buffer = new StringBuilder();
        StringBuilder pwds = new StringBuilder();
        // Writes oldest first, the order refreshAccountLists reads back, so the pair at each index
        // stays together.
        for (AccountEntry entry : (Iterable<AccountEntry>) localAccounts) {
            buffer.append((buffer.length() == 0) ? entry.account : ("|" + entry.account));
            pwds.append((pwds.length() == 0) ? entry.password : ("|" + entry.password));
        }

        LogUtil2.debug("LoginModule.", "USER_LIST", "\u4fdd\u5b58\u672c\u5730\u7528\u6237(\u6700\u8fd1\u5728\u540e):" + buffer.toString());
        LogUtil2.debug("LoginModule.", "USER_LIST", "\u4fdd\u5b58\u672c\u5730\u5bc6\u7801(\u6700\u8fd1\u5728\u540e):" + "***");

        PluginPrefs.saveMemoryUsername(context, buffer.toString());
        PluginPrefs.saveMemoryPassword(context, pwds.toString());
    }

    /**
     * Mutable name/password pair without equals, so list methods match entries by identity and
     * name matching is done by hand.
     */
    public static final class AccountEntry {

        public String account;
        public String password;

        public AccountEntry(String account, String password) {
            this.account = account;
            this.password = password;
        }
    }
}
