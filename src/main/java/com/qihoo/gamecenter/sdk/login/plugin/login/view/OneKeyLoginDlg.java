/*
 * Control runs from the button to register, then login, then showView. Each stage shows progress
 * with busy and clears it with idle before moving on. When a step cannot continue, it falls back
 * to page 7 with a dlgtype or to a toast.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.qihoo.gamecenter.sdk.login.plugin.h.LoginUtils;
import com.qihoo.gamecenter.sdk.login.plugin.h.TextSizes;
import com.qihoo.gamecenter.sdk.login.plugin.logic.JsonCallback;
import com.qihoo.gamecenter.sdk.login.plugin.logic.LoginLogic;
import com.qihoo.gamecenter.sdk.login.plugin.logic.MapCallback;
import com.qihoo.gamecenter.sdk.login.plugin.logic.UpLineSmsRegister;
import com.qihoo.gamecenter.sdk.social.plugin.PaymentStrings.StringKey;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 一键登录页(12): 手机发出上行短信, 服务器以短信的手机号注册或找到帐号, 再以返回的 devicetoken 登录;
 * 新帐号进入设置密码页, 已有帐号进入手机号已注册页
 */
public final class OneKeyLoginDlg extends LoginPage {

    public OneKeyLoginDlg(Activity activity, String insdkVersion, Intent intent, LoginViewController controller) {
        super(activity, insdkVersion, intent, controller);
        addText(string(StringKey.login_onekey_first_title_nogame), TextSizes.size18);
        addText(string(StringKey.login_onekey_second_title), TextSizes.size14);
        addButton(string(StringKey.login_onekey_first_title), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });
        addLink(string(StringKey.login_onekey_other_title), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves for page 2 without passing any info.
                OneKeyLoginDlg.this.controller.showView(2, null);
            }
        });
    }

    /**
     * Without a ready SIM, it goes straight to page 7 with dlgtype nosim, before any progress is
     * shown.
     */
    private void register() {
        if (!LoginUtils.isSimReady(activity)) {
            Map info = new HashMap();
            info.put("dlgtype", "nosim");
            controller.showView(7, info);
            return;
        }
        busy(string(StringKey.reg_account_process));
        new UpLineSmsRegister().startRegister(activity, intent, new MapCallback() {
            @Override
            public void onResult(Map result) {
                // A missing "result" entry gives null, which parses to null, so both mobile and
                // token come out empty.
                JSONObject json = parse((String) result.get("result"));
                String mobile = json == null ? "" : json.optString("mobile");
                String token = json == null ? "" : json.optString("devicetoken");
                // Both the mobile number and the devicetoken are required. If either is empty, the
                // user is sent to page 7 with nophonenum.
                if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(token)) {
                    idle();
                    Map info = new HashMap();
                    info.put("dlgtype", "nophonenum");
                    controller.showView(7, info);
                } else {
                    // isregsucc equal to "yes" marks a newly created account. Any other value,
                    // including a missing one, is treated as an existing account.
                    login(mobile, token, "yes".equals(json.optString("isregsucc")));
                }
            }
        });
    }

    /**
     * LoginLogic is prepared in a fixed order: an account store is created if none exists, the
     * state is reset, and then this login's flag, type 3, account and params are set. The
     * devicetoken goes in the second LoginParams slot.
     */
    private void login(final String mobile, String token, final boolean newAccount) {
        busy(string(StringKey.login_ongoing));
        LoginLogic logic = logic();
        if (logic.getAccountStore() == null) {
            logic.createAccountStore(null);
        }
        logic.resetLoginState();
        logic.setManualLogin(true);
        logic.setLoginType(3);
        logic.setAccount(mobile);
        logic.setLoginParams(new LoginLogic.LoginParams(null, token, null));
        logic.enableQt();
        logic.login(new JsonCallback() {
            @Override
            public void onResult(JSONObject result) {
                idle();
                // A missing errno counts as -1, so only an explicit 0 succeeds.
                if (result == null || result.optInt("errno", -1) != 0) {
                    toastError(result, StringKey.pay_login_fail);
                    return;
                }
                Map info = new HashMap();
                info.put("account", mobile);
                info.put("result", result);
                // A new account goes to page 5 (set password); an existing one goes to page 6.
                // Both receive the account and the login result.
                controller.showView(newAccount ? 5 : 6, info);
            }
        }, logic.buildLoginRequest(true, null, null), true);
    }
}
