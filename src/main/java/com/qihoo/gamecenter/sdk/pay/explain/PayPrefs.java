/*
 * Get/set pairs over PrefUtil for payment state: success status, paid amount, a last-modified
 * timestamp and the re-verification limit. Each pair reads and writes through one fixed preference
 * key.
 */
package com.qihoo.gamecenter.sdk.pay.explain;

import android.content.Context;
import android.content.SharedPreferences;

import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.common.util.PrefUtil;

public final class PayPrefs
{
    private static SharedPreferences prefs = null;

    public static void setPaySuccessStatus(Context ctx, String status)
    {
        PrefUtil.putString(ctx, "pay_success_status_key", status);
    }

    public static String getPaySuccessStatus(Context ctx)
    {
        // Returns "" instead of null when no status was ever stored.
        return PrefUtil.getStringWithDefault(ctx, "pay_success_status_key", "");
    }

    public static void setPayMoney(Context ctx, String money)
    {
        PrefUtil.putString(ctx, "pay_money_key", money);
    }

    public static long getPayMoney(Context ctx)
    {
        // The amount is stored as the caller's string and converted to a long only on read, by
        // AppInfo.parseAmount.
        return AppInfo.parseAmount(PrefUtil.getString(ctx, "pay_money_key"));
    }

    public static long getLastModified(Context ctx)
    {
        // Gives zero when the timestamp was never set.
        return PrefUtil.getLongOrZero(ctx, "last_modified_v105");
    }

    public static void setLastModified(Context ctx, long last_modified)
    {
        PrefUtil.putLong(ctx, "last_modified_v105", last_modified);
    }

    /**
     * 设置重新认证的界限条件
     */
    public static void setResetVerifyLimit(Context ctx, long verifyLimit)
    {
        PrefUtil.putLong(ctx, "user_reset_verify_limit", verifyLimit);
    }

    /**
     * 获取得到重新认证的界限条件
     */
    public static long getResetVerifyLimit(Context ctx)
    {
        // Falls back to 20000 when no limit has been stored.
        long verifyLimit = PrefUtil.getLong(ctx, "user_reset_verify_limit", 20000L);
        return verifyLimit;
    }

}
