package com.qihoo.gamecenter.sdk.social.plugin.util;

import com.qihoo.gamecenter.sdk.login.plugin.core.LoginPluginBase;

public final class SocialLoginBase extends LoginPluginBase {
}
