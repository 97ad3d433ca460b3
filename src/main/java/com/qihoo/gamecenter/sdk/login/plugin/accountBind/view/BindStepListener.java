package com.qihoo.gamecenter.sdk.login.plugin.accountBind.view;

import java.util.Map;

/**
 * 绑定手机的步骤: 1 开始, 2 输入手机号, 3 重置手机号页, 4 输入验证码(phoneNumber, smscode), 5 重置验证码页,
 * 7 失败(errno, errmsg 均为文本), 8 成功
 */
public interface BindStepListener {
    void onAction(int code, Map info);
}
