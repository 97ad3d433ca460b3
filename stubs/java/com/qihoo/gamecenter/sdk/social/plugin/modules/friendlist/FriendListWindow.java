// Stand-in for the friend-list floating window, which the plug-in does not carry: it shows on no window.
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist;

import android.view.Window;

public final class FriendListWindow {
	public static boolean isShowing(Window window) {
		return false;
	}
}
