/*
 * Shows a centred page, 320dp wide, that starts a login for the account named in its info as soon
 * as update runs. On success it finishes with that account as an "auto" login. On failure it
 * toasts the error and asks the controller for page 2 with the name prefilled. Either way the
 * login state is reset afterwards. The switch-account button resets the state and goes to page 2
 * without waiting for the login.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.login.plugin.h.LoginUtils;
import com.qihoo.gamecenter.sdk.login.plugin.h.TextSizes;
import com.qihoo.gamecenter.sdk.login.plugin.logic.JsonCallback;
import com.qihoo.gamecenter.sdk.login.plugin.logic.LoginLogic;
import com.qihoo.gamecenter.sdk.social.plugin.PaymentStrings.StringKey;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 自动登录页(4): 用最近的帐号登录, 可切换帐号; 失败时回到帐号登录页
 */
public final class AutoLoginProgress extends LoginPage {
    private final TextView tipView;
    /**
     * update sets this and backToInput reuses it, so the input page shows the same name. It is
     * null before the first update.
     */
    private String userName;

    public AutoLoginProgress(Activity activity, Intent intent, String insdkVersion, LoginViewController controller) {
        super(activity, insdkVersion, intent, controller);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LoginUtils.scaleByDensity(activity, 320.0F),
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        setLayoutParams(params);
        tipView = addText("", TextSizes.size16);
        addButton(string(StringKey.switch_account), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logic().resetLoginState();
                backToInput();
            }
        });
    }

    private void backToInput() {
        Map info = new HashMap();
        info.put("login_name", userName);
        controller.showView(2, info);
    }

    @Override
    public final void update(Map info) {
        show();
        userName = value(info, "login_progress_username");
        tipView.setText(string(StringKey.login_ongoing) + " " + userName);
        final LoginLogic logic = logic();
        logic.login(new JsonCallback() {
            @Override
            public void onResult(JSONObject result) {
                if (result != null && result.optInt("errno", -1) == 0) {
                    finishWithLogin(logic.getAccount(), "auto", result);
                } else {
                    toastError(result, StringKey.pay_login_fail);
                    backToInput();
                }
                // Runs after both outcomes, so the next attempt starts from a clean login state.
                logic.resetLoginState();
            }
        }, logic.buildLoginRequest(true, null, null), false);
    }
}
