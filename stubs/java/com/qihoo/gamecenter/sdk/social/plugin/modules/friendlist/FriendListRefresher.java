// Stand-in for the friend-list floating window, which the plug-in does not carry: there is nothing to refresh.
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist;

public final class FriendListRefresher {
	public static void refresh() {
	}
}
