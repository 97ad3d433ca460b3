package com.qihoo.gamecenter.sdk.login.plugin.h;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.account.CurrentUser;

/**
 * AccountSession : 保存、清除定义全局信息（启动时跟用户相关）
 */
public final class AccountSession {

    /**
     * 清除登陆后的用户信息
     */
    public static void clearSession() {
        // 清除账号的所有数据
        CurrentUser.clear();

        // 清除cookie
        CurrentUser.setCookie(null);

        // 清除扩展字段
        CurrentUser.setSecondaryExtra("");

        // 清除昵称
        CurrentUser.setUserNickname("");

        // 清除账户用户名
        CurrentUser.setPrimaryAccount("");
    }

    /**
     * 保存登陆后的用户信息
     *
     * @param qid     用户id
     */
    public static void saveSession(Context context, String qid) {
        // 保存qid到内存
        CurrentUser.setUserId(qid);

        // 保存qid到存储器
        PluginPrefs.savePluginString(context, "gamecenter_sdk_plugin_key_qid", qid);
    }
}
