/*
 * Holds the signed-in user's session in static fields shared by all callers: the login cookie, the
 * login type, account identifiers, and a few flags and extra strings. Setters normalise empty
 * input to null, and setUserPhone keeps primaryAccount in step when loginType is 2, which
 * getDisplayAccount relies on when choosing what to show. fetchUserPhone requests the user's
 * secured phone and email through SecurityInfoTask, makes up to two attempts, and keeps a single
 * live callback at a time.
 */
package com.qihoo.gamecenter.sdk.common.account;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.task.CancelableCallback;
import com.qihoo.gamecenter.sdk.common.task.SecurityInfoTask;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;

import org.json.JSONObject;

public final class CurrentUser {
    private static String cookie;
    /**
     * Set to -1 by clear(). The value 2 is the one getDisplayAccount and setUserPhone treat
     * specially, and it is the same code checkAccountType returns for phone-shaped accounts.
     */
    private static int loginType;
    private static String primaryAccount;
    private static String userName;
    private static String userNickname;
    private static String userId = null;
    private static String userEmail = null;
    private static String userPhone = null;
    private static boolean phoneSecured = false;
    private static boolean loginEnabled = false;
    private static boolean exitEnabled = false;
    private static String extraInfo = "";
    private static String secondaryExtra = "";
    /**
     * Counts requests in the current fetchUserPhone round; it is reset to 0 on success or after
     * giving up.
     */
    private static int userPhoneRetryCount = 0;
    /**
     * The only callback whose result is acted on; it is replaced and marked cancelled on each new
     * request.
     */
    private static CancelableCallback userInfoListener = null;

    public interface UserCallback {
        void onFailure();

        void onSuccess();
    }

    /**
     * Resets the profile fields to their initial values but leaves the cookie, loginEnabled,
     * exitEnabled and the retry state untouched.
     */
    public static void clear() {
        primaryAccount = null;
        loginType = -1;
        userId = null;
        userName = null;
        userEmail = null;
        phoneSecured = false;
        userPhone = null;
        userNickname = null;
        extraInfo = "";
        secondaryExtra = "";
    }

    public static void setLoginType(int loginType2) {
        loginType = loginType2;
    }

    /**
     * Each call below 2 attempts starts a new SecurityInfoTask, and the callback reruns
     * fetchUserPhone on any failure. From a fresh counter the trace is attempt 1 (count 1),
     * attempt 2 (count 2), then onFailure with the counter reset. Success calls onSuccess once and
     * resets the counter.
     */
    public static void fetchUserPhone(final Context context, final String token, final UserCallback callback) {
        if (userPhoneRetryCount < 2) {
            LogUtil2.debug("CommonModule.", "CurrentUser", "doGetUserPhone mGetUserPhoneRetry=", Integer.valueOf(userPhoneRetryCount));
            userPhoneRetryCount++;
            // Cancelling the previous listener means a late response to an earlier request is
            // ignored and triggers no retry.
            if (userInfoListener != null) {
                userInfoListener.cancelled = true;
            }
            userInfoListener = new CancelableCallback() {
                @Override
                public final void onResult(int status, String message, JSONObject object) {
                    if (!this.cancelled) {
                        if (object != null) {
                            LogUtil2.debug("CommonModule.", "CurrentUser", "mOnGetUserSecInfo=", object.toString());
                            if (status == 0) {
                                try {
                                    // Failure covers a null object, a non-zero status or errno, or
                                    // an exception while reading fields; all of these fall through
                                    // to the retry below.
                                    if (object.optInt("errno") == 0) {
                                        String mobile = object.optString("secmobile");
                                        String email = object.optString("secemail");
                                        // The phone is marked secured even when secmobile is
                                        // empty, and an empty email leaves the stored email
                                        // unchanged.
                                        if (TextUtils.isEmpty(mobile)) {
                                            CurrentUser.setUserPhone(null);
                                            CurrentUser.setPhoneSecured();
                                        } else {
                                            CurrentUser.setUserPhone(mobile);
                                            CurrentUser.setPhoneSecured();
                                        }
                                        if (!TextUtils.isEmpty(email)) {
                                            CurrentUser.setUserEmail(email);
                                        }
                                        if (callback != null) {
                                            callback.onSuccess();
                                        }
                                        // Resetting here lets the next fetchUserPhone start a
                                        // fresh round of two attempts.
                                        CurrentUser.userPhoneRetryCount = 0;
                                        CurrentUser.userInfoListener = null;
                                        return;
                                    }
                                } catch (Exception e) {
                                    LogUtil2.error("CommonModule.", "CurrentUser", e.toString());
                                }
                            }
                        }
                        // failed: clear the phone and retry
                        CurrentUser.setUserPhone(null);
                        CurrentUser.fetchUserPhone(context, token, callback);
                    }
                }
            };
            new SecurityInfoTask(context).start(userInfoListener, token);
            return;
        }
        userPhoneRetryCount = 0;
        if (callback != null) {
            callback.onFailure();
        }
        userInfoListener = null;
    }

    public static void setPrimaryAccount(String account) {
        primaryAccount = account;
    }

    public static void setLoginEnabled(boolean enabled) {
        loginEnabled = enabled;
    }

    /** Keeps only the Q= and T= parts of the given cookies. */
    public static boolean saveCookie(String[] cookies) {
        // Searches each cookie for the first "Q=" and "T=" anywhere in it and copies each up to
        // and including the next ';', adding one if none follows. For example, ["Q=abc; path=/",
        // "T=xyz"] yields "Q=abc;T=xyz;". The stored cookie is replaced only if something was
        // extracted; otherwise it stays and false is returned.
        if (cookies != null && cookies.length > 0) {
            StringBuilder sb = new StringBuilder();
            for (String remoteCooke : cookies) {
                if (!TextUtils.isEmpty(remoteCooke)) {
                    int index = remoteCooke.indexOf("Q=");
                    if (index >= 0) {
                        int index2 = remoteCooke.indexOf(";", index) + 1;
                        if (index2 <= 0) {
                            sb.append(remoteCooke.substring(index)).append(";");
                        } else {
                            sb.append(remoteCooke.substring(index, index2));
                        }
                    }
                    int index3 = remoteCooke.indexOf("T=");
                    if (index3 >= 0) {
                        int index22 = remoteCooke.indexOf(";", index3) + 1;
                        if (index22 <= 0) {
                            sb.append(remoteCooke.substring(index3)).append(";");
                        } else {
                            sb.append(remoteCooke.substring(index3, index22));
                        }
                    }
                }
            }
            String cook = sb.toString();
            LogUtil2.debug("CommonModule.", "CurrentUser", "saveCookie(String[] cookies) --> Cookie:");
            if (!TextUtils.isEmpty(cook)) {
                cookie = cook;
                return true;
            }
        }
        return false;
    }

    public static String getUserId() {
        return userId;
    }

    /**
     * setUserId, setUserEmail, setUserName and setUserNickname all store null for empty input, so
     * these fields never hold an empty string.
     */
    public static void setUserId(String userId2) {
        if (TextUtils.isEmpty(userId2)) {
            userId = null;
        } else {
            userId = userId2;
        }
    }

    public static void setExitEnabled(boolean enabled) {
        exitEnabled = enabled;
    }

    public static String getUserPhone() {
        return userPhone;
    }

    public static void setUserEmail(String userEmail2) {
        if (TextUtils.isEmpty(userEmail2)) {
            userEmail = null;
        } else {
            userEmail = userEmail2;
        }
    }

    public static void setUserName(String userName2) {
        LogUtil2.debug("CommonModule.", "CurrentUser", "setUserName(String userName) --> userName = ", userName2);
        if (TextUtils.isEmpty(userName2)) {
            userName = null;
        } else {
            userName = userName2;
        }
    }

    public static boolean hasUserPhone() {
        return !TextUtils.isEmpty(userPhone);
    }

    public static void setPhoneSecured() {
        phoneSecured = true;
    }

    /**
     * Empty input clears the phone without resetting phoneSecured. A "+86" prefix is dropped, so
     * "+8613800000000" is stored as "13800000000".
     */
    public static void setUserPhone(String userPhone2) {
        if (TextUtils.isEmpty(userPhone2)) {
            userPhone = null;
        } else {
            if (userPhone2.startsWith("+86")) {
                userPhone2 = userPhone2.substring(3);
            }
            userPhone = userPhone2;
            phoneSecured = true;
        }
        // For loginType 2, primaryAccount mirrors the phone, including becoming null when the
        // phone is cleared.
        if (loginType == 2) {
            primaryAccount = userPhone;
        }
    }

    public static String getUserNickname() {
        return userNickname;
    }

    public static void setUserNickname(String userNickname2) {
        if (TextUtils.isEmpty(userNickname2)) {
            userNickname = null;
        } else {
            userNickname = userNickname2;
        }
    }

    /**
     * Returns primaryAccount if it is non-empty. Otherwise, for loginType 2, it falls back to the
     * email, then a userName not starting with "360U", then the phone, then a fixed placeholder.
     * For other login types an empty or null primaryAccount is returned as it is.
     */
    public static String getDisplayAccount() {
        String displayAccount = primaryAccount;
        if (!TextUtils.isEmpty(primaryAccount)) {
            displayAccount = primaryAccount;
        } else if (loginType == 2) {
            if (!TextUtils.isEmpty(userEmail)) {
                displayAccount = userEmail;
            } else if (!TextUtils.isEmpty(userName) && !userName.startsWith("360U")) {
                displayAccount = userName;
            } else if (!TextUtils.isEmpty(userPhone)) {
                displayAccount = userPhone;
            } else {
                displayAccount = "无";
            }
        }
        return displayAccount;
    }

    /**
     * Drops one trailing ';' and splits on ';', so "Q=a;T=b;" gives ["Q=a", "T=b"]; null or empty
     * input gives null. The log loop prints no cookie values.
     */
    public static String[] splitCookies(String cook) {
        String[] cookieArray = null;
        if (!TextUtils.isEmpty(cook)) {
            if (cook.endsWith(";")) {
                cook = cook.substring(0, cook.length() - 1);
            }
            cookieArray = cook.split(";");
        }
        if (cookieArray != null) {
            for (String remoteCooke : cookieArray) {
                LogUtil2.debug("CommonModule.", "CurrentUser", "getCookieArray remoteCookie=");
            }
        }
        return cookieArray;
    }

    public static void setCookie(String cook) {
        cookie = cook;
    }

    /**
     * Same splitting as splitCookies, applied to the stored cookie without modifying it.
     */
    public static String[] getCookies() {
        String[] cookieArray = null;
        if (!TextUtils.isEmpty(cookie)) {
            String cook = cookie;
            if (cookie.endsWith(";")) {
                cook = cookie.substring(0, cookie.length() - 1);
            }
            cookieArray = cook.split(";");
        }
        if (cookieArray != null) {
            for (String remoteCooke : cookieArray) {
                LogUtil2.debug("CommonModule.", "CurrentUser", "getCookieArray=");
            }
        }
        return cookieArray;
    }

    public static String getCookie() {
        LogUtil2.debug("CommonModule.", "CurrentUser", "getCookie=");
        return cookie;
    }

    public static void setExtraInfo(String info) {
        extraInfo = info;
    }

    public static void setSecondaryExtra(String extra) {
        secondaryExtra = extra;
    }

    /**
     * True only when the stored cookie contains both "Q=" and "T=", the two parts saveCookie
     * keeps.
     */
    public static boolean hasCookie() {
        return !TextUtils.isEmpty(cookie) && cookie.contains("Q=") && cookie.contains("T=");
    }

    public static void clearCookie() {
        LogUtil2.debug("CommonModule.", "CurrentUser", "clearCookie");
        cookie = null;
    }

    public static boolean isLoginEnabled() {
        return loginEnabled;
    }

    public static boolean isExitEnabled() {
        return exitEnabled;
    }

    public static String getExtraInfo() {
        return extraInfo;
    }

    public static String getSecondaryExtra() {
        return secondaryExtra;
    }
}
