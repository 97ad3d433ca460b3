package com.qihoo.gamecenter.sdk.social.plugin.util;

import com.qihoo.gamecenter.sdk.login.plugin.h.TextSizes;

public final class SocialLoginBase extends TextSizes {
	// text sizes of the social screens (sp or dip, as each caller sets them)
	public static final float TEXT_SIZE_TITLE = 16.0f;
	public static final float TEXT_SIZE_TIP = 13.3f;
	public static final float TEXT_SIZE_NOTE = 12.0f;
	public static final float TAB_TEXT_SIZE = 16.0f;
	public static final float RANK_TEXT_SIZE = 14.0f;
	public static final float NAME_TEXT_SIZE = 15.0f;
	public static final float SUB_TEXT_SIZE = 13.3f;
	public static final float HINT_TEXT_SIZE = 14.0f;
	public static final float MESSAGE_TEXT_SIZE = 15.0f;
}
