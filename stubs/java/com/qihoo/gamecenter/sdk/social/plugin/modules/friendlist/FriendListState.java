// Stand-in for the friend-list floating window, which the plug-in does not carry: it is never in use.
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist;

public final class FriendListState {
	public static boolean isActive() {
		return false;
	}
}
