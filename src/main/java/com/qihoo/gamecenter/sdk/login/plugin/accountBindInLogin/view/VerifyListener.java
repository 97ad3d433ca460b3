package com.qihoo.gamecenter.sdk.login.plugin.accountBindInLogin.view;

import java.util.Map;

/**
 * 绑定手机的步骤: 2 输入手机号, 3 发送验证码中, 4 输入验证码(phoneNumber), 5 收不到验证码, 6 绑定成功(phoneNumber)
 */
public interface VerifyListener {
    void onStepChanged(int step, Map map);
}
